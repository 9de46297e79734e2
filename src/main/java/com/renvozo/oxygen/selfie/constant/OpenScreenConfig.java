/*
 * Groups the splash screen's ad link, ad image and logo resources as public static fields; they
 * are not final, so any code can replace them at runtime.
 */
package com.renvozo.oxygen.selfie.constant;

import com.renvozo.oxygen.R;

/**
 * Description: 闪屏页修改资源使用
 */

public class OpenScreenConfig {
    public static String adUrl = "https://ad.example/campaign.html"; // 广告网页URL
    public static int adImageRes = R.drawable.open_screen_ad_pic; // 广告图片
    public static int logoScRes = R.drawable.open_screen_o2cam_logo_sc; // 简体中文logo
    public static int logoTcRes = R.drawable.open_screen_o2cam_logo_tc; // 繁体中文logo
    public static int logoEnRes = R.drawable.open_screen_o2cam_logo_en; // 英文logo
}

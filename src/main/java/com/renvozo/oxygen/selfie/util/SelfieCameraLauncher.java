/*
 * Starts SelfieCameraActivity from three entrances: a plain start, a start that waits for a result
 * and carries parsed size and duration values, and a push start that carries a token and a flag.
 * Each one sets FLAG_ACTIVITY_CLEAR_TOP, so an existing camera activity in the task is brought
 * forward and activities above it are finished.
 */
package com.renvozo.oxygen.selfie.util;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.oxygen.selfie.activity.SelfieCameraActivity;
import com.renvozo.oxygen.selfie.data.entity.XunFeiInfo;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;

public class SelfieCameraLauncher {

    /**
     * 启动自拍
     */
    public static void startSelfieCamera(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelfieCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 从讯飞入口启动自拍，并等待结果返回
     */
    public static void startFromXunFei(Activity activity, int requestCode, String width, String height, String duration) {

        // Fields parse in order, so one bad value stops the rest: with width "720" and height
        // "abc", width is 720 while height and duration keep their defaults. The launch still goes
        // ahead.
        XunFeiInfo xunFeiInfo = new XunFeiInfo();
        try {
            xunFeiInfo.width = Integer.parseInt(width);
            xunFeiInfo.height = Integer.parseInt(height);
            xunFeiInfo.duration = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parsed info is handed over twice: in static fields on SelfieLaunchHelper and as
        // intent extras.
        SelfieLaunchHelper.fromXunFei = true;
        SelfieLaunchHelper.xunFeiInfo = xunFeiInfo;

        Intent intent = new Intent(activity, SelfieCameraActivity.class);
        intent.putExtra("EXTRA_KEY_FROM_XUNFEI", true);
        intent.putExtra("EXTRA_KEY_XUNFEI_INFO", xunFeiInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从推送启动自拍
     */
    public static void startFromPush(Activity act, String token, boolean toColorFul) {
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, SelfieCameraActivity.class);
        // The token goes under the suit id key, and toColorFul goes under the from-push key.
        intent.putExtra("EXTRA_KEY_OXYGEN_SUIT_ID", token);
        intent.putExtra("EXTRA_KEY_FROM_PUSH", toColorFul);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }
}

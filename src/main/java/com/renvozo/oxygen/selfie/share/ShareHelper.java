/*
 * Holds the state of a share screen: paths of the saved image and video and of the image to share,
 * the save result, the image size, and the share text, link, title and type. saveState and
 * restoreState move these public fields through a Bundle under matching keys, so a key renamed in
 * one must be renamed in the other. Two static lookups turn a clicked platform view id into a
 * platform key and a key into a display label.
 */
package com.renvozo.oxygen.selfie.share;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.share.action.ShareCallback2;
import com.renvozo.oxygen.framework.common.share.action.ShareLauncher;
import com.renvozo.oxygen.framework.common.share.action.ShareParams;

public class ShareHelper {

    /**
     * Callers read and write the public fields directly; only the activity and the two callbacks
     * are private, set once in the constructor.
     */
    public  boolean          enabled         = true;
    private Activity         activity;
    private ShareLauncher    shareCallback;
    private ShareCallback2   shareDispatcher;
    public  ShareParams      callback;
    public  String           saveImagePath;
    public  String           saveVideoPath;
    public  String           shareImagePath;
    public  boolean          saveResult;
    public  int[]            imageSize;
    /**
     * The text fields start empty, but restoreState can make them null, since Bundle.getString
     * returns null for an absent key.
     */
    public  String           shareContent    = "";
    public  String           shareLink       = "";
    public  String           shareTitle      = "";
    public  int              shareType;

    public ShareHelper(Activity activity, ShareLauncher shareCallback, ShareCallback2 shareDispatcher) {
        this.activity = activity;
        this.shareCallback = shareCallback;
        this.shareDispatcher = shareDispatcher;
    }

    /**
     * Maps a share-platform view id to its key; any id not listed returns null.
     */
    public static String platformNameOf(int resId) {
        switch (resId) {
            case R.id.ll_share_platform_wechat_moment:
                return "wechat_moment";
            case R.id.ll_share_platform_wechat:
                return "weixin";
            case R.id.ll_share_platform_qzone:
                return "qqzone";
            case R.id.ll_share_platform_qq:
                return "qq_friend";
            case R.id.ll_share_platform_ibon:
                return "ibon";
            case R.id.ll_share_platform_sina_weibo:
                return "sina";
            case R.id.ll_share_platform_instagram:
                return "instagram";
            case R.id.ll_share_platform_line:
                return "line";
            case R.id.ll_share_platform_facebook:
                return "facebook";
            case R.id.ll_share_platform_more:
                return "more";
        }
        return null;
    }

    /**
     * Turns a key into its display label. Not every key has one:
     * platformLabelOf(platformNameOf(R.id.ll_share_platform_ibon)) gets "ibon" and then null, as
     * do null and any unknown key.
     */
    public static String platformLabelOf(String platform) {
        if ("wechat_moment".equals(platform)) {
            return "朋友圈";
        }
        if ("weixin".equals(platform)) {
            return "微信好友";
        }
        if ("qqzone".equals(platform)) {
            return "QQ空间";
        }
        if ("qq_friend".equals(platform)) {
            return "QQ好友";
        }
        if ("sina".equals(platform)) {
            return "微博";
        }
        if ("instagram".equals(platform)) {
            return "Instagram";
        }
        if ("line".equals(platform)) {
            return "Line";
        }
        if ("facebook".equals(platform)) {
            return "Facebook";
        }
        if ("more".equals(platform)) {
            return "更多";
        }
        return null;
    }

    /**
     * A null bundle leaves every field as it is. Missing entries fall back to null for the strings
     * and the int array, false for saveResult and 0 for shareType.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            saveImagePath = savedInstanceState.getString("ARG_SAVE_IMAGE_PATH");
            saveVideoPath = savedInstanceState.getString("ARG_SAVE_VIDEO_PATH");
            shareImagePath = savedInstanceState.getString("ARG_SHARE_IMAGE_PATH");
            saveResult = savedInstanceState.getBoolean("ARG_SAVE_RESULT", false);
            imageSize = savedInstanceState.getIntArray("ARG_SAVE_IAMGE_SIZE");
            shareContent = savedInstanceState.getString("EXTRA_SHARE_CONTENT");
            shareTitle = savedInstanceState.getString("EXTRA_SHARE_TITLE");
            shareLink = savedInstanceState.getString("EXTRA_SHARE_LINK");
            shareType = savedInstanceState.getInt("EXTRA_SHARE_TYPE");
        }
    }

    /**
     * Writes every field, nulls included; each key, spelled exactly as in restoreState, must stay
     * identical in both methods or the value is lost on restore.
     */
    public void saveState(Bundle outState) {
        outState.putString("ARG_SAVE_IMAGE_PATH", saveImagePath);
        outState.putString("ARG_SAVE_VIDEO_PATH", saveVideoPath);
        outState.putString("ARG_SHARE_IMAGE_PATH", shareImagePath);
        outState.putBoolean("ARG_SAVE_RESULT", saveResult);
        outState.putString("EXTRA_SHARE_CONTENT", shareContent);
        outState.putString("EXTRA_SHARE_TITLE", shareTitle);
        outState.putString("EXTRA_SHARE_LINK", shareLink);
        outState.putIntArray("ARG_SAVE_IAMGE_SIZE", imageSize);
        outState.putInt("EXTRA_SHARE_TYPE", shareType);
    }

    public void onPlatformChanged(String platform) {
    }

}

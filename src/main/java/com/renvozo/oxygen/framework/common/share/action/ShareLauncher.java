/*
 * Turns ShareParams into a platform-specific share action and serves as that action's
 * ShareCallback. share() drops null params, then switches on the platform string to create and run
 * one new action per call. The host activity is held weakly. The loading dialog is one static,
 * weakly held Dialog shared by all launchers, guarded by class-level locking. The host forwards
 * onActivityResult to the static method, which passes it to PlatformFactory and then closes the
 * dialog, and it can forward intents to handleWeiboResult.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 负责分享到各个平台
 */
public class ShareLauncher implements ShareCallback {
    private static final String TAG = "h";
    /**
     * Held weakly so the launcher does not keep the activity alive; getActivity can return null
     * once it is collected.
     */
    private WeakReference<Activity> activityRef;

    public ShareLauncher(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Static, so every launcher shares one dialog; the weak reference lets it be collected with
     * its activity.
     */
    private static WeakReference<Dialog> loadingDialog;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformFactory.onActivityResult(requestCode, resultCode, data);
        ShareLauncher.dismissLoadingDialog();
    }

    /**
     * Reuses a still-referenced dialog even if it was created with another context, and shows it
     * only when it is not already showing.
     */
    private static synchronized void showLoadingDialog(Context context) {
        Dialog dialog = loadingDialog == null ? null : loadingDialog.get();
        if (dialog == null) {
            dialog = new LoadingDialog(context);
            loadingDialog = new WeakReference<Dialog>(dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static synchronized void dismissLoadingDialog() {
        Dialog dialog = loadingDialog == null ? null : loadingDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // The reference is cleared only after dismissing a showing dialog, so the next show
            // builds a fresh one.
            loadingDialog = null;
        }
    }

    @Override
    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    /**
    * @param params 分享参数
    * @param reporter 分享结果回传
    */
    public void share(ShareParams params, ShareCallback2 reporter) {
        shareIfNotNull(params, reporter);
    }

    /**
     * 对微博的callback处理
     */
    public boolean handleWeiboResult(Intent data) {
        if (data == null) {
            return false;
        }

        Activity activity = getActivity();
        if (activity == null)
            return false;

        // Looked up from PlatformFactory without an activity; a null result means no Weibo share
        // is in progress to handle.
        PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) PlatformFactory.getPlatform(PlatformWeiboSSOShare.class);
        if (weibo == null)
            return false;


        // Only handled when weibo.getActivity() returns this launcher's activity; otherwise false.
        if (weibo.getActivity() != activity)
            return false;

        weibo.handleNewIntent(data);
        return true;
    }

    @Override
    public void showLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            showLoadingDialog(activity);
        }
    }

    @Override
    public void onCancel() {
        dismissLoading();
    }

    @Override
    public void dismissLoading() {
        Activity activity = getActivity();
        // When the activity is finishing, the dialog is left as is and stays in the static
        // reference.
        if (activity != null && !activity.isFinishing()) {
            dismissLoadingDialog();
        }
    }

    private void shareIfNotNull(@Nullable ShareParams params, ShareCallback2 reporter) {
        if (params == null)
            return;
        dispatchShare(params, reporter);
    }

    /**
    * @param params 分享参数
     * @param reporter 分享结果回传
    */
    private void dispatchShare(@Nullable ShareParams params, ShareCallback2 reporter) {
        if (params == null || params.getPlatform() == null)
            return;

        String platform = params.getPlatform();
        // "qq_friend" and "qqzone" share one action class; unknown platform strings are ignored
        // with no callback or report.
        switch (platform) {
            case "sina":
                new SinaShareAction(this, params, reporter).share();
                break;
            case "qq_friend":
            case "qqzone":
                new TencentShareAction(this, params, reporter).share();
                break;
            case "line":
                new LineShareAction(this, params, reporter).share();
                break;
            case "instagram":
                new InstagramShareAction(this, params, reporter).share();
                break;
            case "weixin":
                new WeixinShareAction(this, params, reporter).share();
                break;
            case "wechat_moment":
                new WeixinSimpleShareAction(this, params, reporter).share();
                break;
            case "facebook":
                new FacebookShareAction(this, params, reporter).share();
                break;
            case "more":
                new MoreShareAction(this, params, reporter).share();
                break;
            default:
                break;
        }
    }
}

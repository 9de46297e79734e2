/*
 * Shares to Facebook. share() checks host state and network; a video-only request goes straight to
 * the Facebook app, and any other request runs launchFacebook on a pool thread. launchFacebook
 * reads the Facebook app's package info, posts a not-installed toast and closes loading when it is
 * missing or has one specific versionCode, and otherwise builds a photo or link request for the
 * SSO share platform. onPlatformResult reports every event except 65537, drives the loading dialog
 * and toasts, and starts the SSO share when PlatformFacebook delivers event 65537 with code 0.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.Facebook.PlatformFacebookSSOShare;
import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

/**
 * Facebook 分享
 */
public class FacebookShareAction extends BaseShareAction {
    /**
     * Used only to label the background task in share().
     */
    private static final String TAG = "b";

    public FacebookShareAction(ShareCallback callback, ShareParams params, ShareCallback2 reporter) {
        super(callback, params, reporter);
    }

    /**
     * Without a url, an image request (PhotoRequest) is built; requestCode is passed as both
     * trailing arguments. With a url, a link request (LinkRequest) is built: the description wins
     * over the image path, and extraText goes to title with text in description. Otherwise text
     * fills both text and title.
     */
    private void shareViaFacebookSso(Activity activity) {
        // Registering platformListener routes the SSO platform's events into onPlatformResult
        // below.
        PlatformFacebookSSOShare sso = (PlatformFacebookSSOShare) PlatformFactory.getPlatform(activity, PlatformFacebookSSOShare.class);
        sso.setPlatformActionListener(platformListener);

        PlatformFacebookSSOShare.ShareRequest request = null;
        if (TextUtils.isEmpty(params.getUrl())) {
            PlatformFacebookSSOShare.PhotoRequest pr = new PlatformFacebookSSOShare.PhotoRequest();
            if (!TextUtils.isEmpty(params.getText())) {
                pr.text = params.getText();
            }
            pr.bitmap = com.renvozo.library.util.bitmap.BitmapUtils.decodeFile(params.getImagePath(), params.getRequestCode(),
                    params.getRequestCode());

            // The SDK shows no error toast of its own; error toasts come from onPlatformResult.
            pr.showToastOnError = false;
            request = pr;
        } else {
            PlatformFacebookSSOShare.LinkRequest pr = new PlatformFacebookSSOShare.LinkRequest();
            if (!TextUtils.isEmpty(params.getDescription())) {
                pr.linkDescription = params.getDescription();
            } else {
                pr.imagePath = params.getImagePath();
            }

            if (!TextUtils.isEmpty(params.getExtraText())) {
                pr.title = params.getExtraText();
                pr.description = params.getText();
            } else if (!TextUtils.isEmpty(params.getText())) {
                pr.text = params.getText();
                pr.title = params.getText();
            }
            pr.url = params.getUrl();
            pr.showToastOnError = false;
            request = pr;
        }

        sso.doAction(request);
    }

    /**
     * Called on a pool thread from share(), so UI work in its error paths is posted with
     * runOnUiThread.
     */
    private void launchFacebook() {

        if (!isAvailable()) {
            return;
        }

        Activity activity = callback.getActivity();

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (packageInfo != null) {
                // An installed Facebook app with exactly this versionCode is treated as not
                // installed: toast, close loading, no share.
                if (packageInfo.versionCode == 7482707) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.common_not_install_facebook);
                            callback.dismissLoading();
                        }
                    });
                    return;
                }
            } else {
                showToast(R.string.common_not_install_facebook);
                callback.dismissLoading();
            }
        } catch (PackageManager.NameNotFoundException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.common_not_install_facebook);
                    callback.dismissLoading();
                }
            });
            return;
        }

        PlatformFacebook facebook = (PlatformFacebook) PlatformFactory.getPlatform(activity, PlatformFacebook.class);
        PlatformFacebookSSOShare sso = (PlatformFacebookSSOShare) PlatformFactory.getPlatform(activity, PlatformFacebookSSOShare.class);
        // Registering platformListener on PlatformFacebook lets its event 65537 reach
        // onPlatformResult, which can start the SSO share again.
        facebook.setPlatformActionListener(platformListener);

        shareViaFacebookSso(activity);
    }

    @Override
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... parameters) {
        // Event 65537 is kept from the reporter; all other events are reported through the base
        // class first.
        if (65537 != event) {
            super.onPlatformResult(platform, event, result, parameters);
        }

        if (callback == null) {
            return;
        }
        // Events are routed by the platform's class simple name.
        final String simpleName = platform.getClass().getSimpleName();
        if (simpleName.equals(PlatformFacebookSSOShare.class.getSimpleName())) {
            switch (event) {
                // Code -1001 shows loading and returns with the dialog still up. Code -1006 toasts
                // not installed, then breaks to the final dismiss.
                case 6010:
                    switch (result.getResultCode()) {
                        case -1001:
                            callback.showLoading();
                            return;
                        case -1006:
                            showToast(R.string.common_not_install_facebook);
                            break;
                        default:
                            break;
                    }
                    break;
                // Same as 6010, except that -1006 closes loading itself before the toast and
                // returns.
                case 6011:
                    switch (result.getResultCode()) {
                        case -1001:
                            callback.showLoading();
                            return;
                        case -1006:
                            callback.dismissLoading();
                            showToast(R.string.common_not_install_facebook);
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Events from other platforms are ignored.
            if (!simpleName.equals(PlatformFacebook.class.getSimpleName())) {
                return;
            }
            // Any PlatformFacebook event closes loading first; only event 65537 goes on to the
            // code switch.
            callback.dismissLoading();
            if (event != 65537) {
                return;
            }
            // Code 0 starts the SSO share again if the host is still available; -1006 falls
            // through to the final dismiss; any other code returns.
            switch (result.getResultCode()) {
                case -1006:
                    break;
                case 0:
                    if (!isAvailable()) {
                        return;
                    }

                    shareViaFacebookSso(callback.getActivity());
                    return;
                default:
                    return;
            }
        }
        // 其余结果都关闭加载框
        callback.dismissLoading();
    }

    public void share() {
        if (!isAvailable()) {
            return;
        }

        // Without a network connection only a toast is shown.
        if (!com.renvozo.library.util.network.NetworkUtils.isNetworkAvailable(callback.getActivity())) {
            showToast(R.string.common_network_error_tip);
            return;
        }

        // With no url and no image, only a video path is shared, directly to the app; with none of
        // the three, nothing happens.
        if (TextUtils.isEmpty(params.getUrl()) && TextUtils.isEmpty(params.getImagePath())) {
            if (!TextUtils.isEmpty(params.getVideoPath())) {
                if (!shareVideoToApp(params.getVideoPath(), "com.facebook.katana")) {
                    showToast(R.string.common_not_install_facebook);
                }
            }
            return;
        }

        // launchFacebook runs on a pool thread, off the caller's thread.
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask(TAG + " - authorizeOrShareFacebook") {
            @Override
            public void execute() {
                launchFacebook();
            }
        });

    }
}

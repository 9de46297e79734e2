/*
 * Shares content to Weibo through the SSO platform, and authorizes first when the platform reports
 * it is not yet authorized. share() either calls authorizeSso or goes straight to shareToSina.
 * onPlatformResult resumes the share with shareToSina when event 65537 arrives with any result
 * code other than -1006 or -1001. shareToSina builds the request on a pooled background task: a
 * webpage request when a URL is set, a resolver-based video share when a video path is set, and
 * otherwise a text message with an optional image. The result codes decide when loading is
 * dismissed, when onCancel is called and which toast is posted to the UI thread.
 */
package com.renvozo.oxygen.framework.common.share.action;

import android.app.Activity;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

/**
 * 分享到新浪微博
 */
public class SinaShareAction extends BaseShareAction {

    public SinaShareAction(ShareCallback callback,
                           ShareParams params,
                           ShareCallback2 callback2) {
        super(callback, params, callback2);
    }

    /**
     * Only dismisses the loading indicator, and does nothing when no callback is set.
     */
    @Override
    protected void onPlatformCancel(BasePlatform platform, int event) {
        if (null == callback) {
            return;
        }
        callback.dismissLoading();
    }

    /**
     * Reacts only to results from a PlatformWeiboSSOShare, and only while a callback is set.
     * Events 2010 and 2011 map result codes to toasts or to cancel. Event 65537 decides whether
     * sharing continues. Any other event returns without touching the callback.
     */
    @Override
    protected void onPlatformResult(BasePlatform platform, int event, ResultBean result, Object... objects) {
        // 65537 事件不交给父类处理
        if (65537 != event) {
            super.onPlatformResult(platform, event, result, objects);
        }
        // The platform is matched by simple class name, not by instanceof, so any class with that
        // simple name passes this check.
        if (platform.getClass().getSimpleName().equals(PlatformWeiboSSOShare.class.getSimpleName())) {
            if (null == callback) {
                return;
            }
            final Activity activity = callback.getActivity();
            // Cases that break out of this switch reach the closing dismissLoading call. Cases
            // that return skip it.
            switch (event) {
                case 2010:
                    // Events 2010 and 2011 treat codes the same way. -1011 dismisses loading and
                    // shows the retry toast. -1006 shows the not-installed toast. -1001 goes to
                    // onCancel. For example, event 2010 with code -1006 posts the toast and then
                    // still dismisses loading through the closing call.
                    int preSSOErrorCode = result.getResultCode();
                    switch (preSSOErrorCode) {
                        case -1011:
                            // The toast is posted only while the activity exists and is not
                            // finishing. Otherwise nothing is shown, but the closing
                            // dismissLoading still runs.
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.dismissLoading();
                                        showToast(R.string.common_fail_and_retry);
                                    }
                                });
                            }
                            break;
                        case -1006:
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(R.string.common_not_install_weibo);
                                    }
                                });
                            }
                            break;
                        // Returning here means onCancel alone is told, and loading is not
                        // dismissed by this method.
                        case -1001:
                            callback.onCancel();
                            return;
                        default:
                            break;
                    }
                    break;
                case 2011:
                    switch (result.getResultCode()) {
                        case -1011:
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.dismissLoading();
                                        showToast(R.string.common_fail_and_retry);
                                    }
                                });
                            }
                            break;
                        case -1006:
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(R.string.common_not_install_weibo);
                                    }
                                });
                            }
                            break;
                        case -1001:
                            callback.onCancel();
                            return;
                        default:
                            break;
                    }
                    break;
                // Event 65537 is kept from the superclass. Only -1006 ends the flow with a toast.
                // -1001 cancels. Every other code, 0 included, continues into shareToSina.
                case 65537:
                    int errCode = result.getResultCode();
                    switch (errCode) {
                        case -1006:
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.dismissLoading();
                                        showToast(R.string.common_not_install_weibo);
                                    }
                                });
                            }
                            // After the toast is posted, the closing dismissLoading also runs, on
                            // the current thread.
                            break;
                        case -1001:
                            callback.onCancel();
                            return;
                        // Loading is dismissed before the actual send starts on the background
                        // task.
                        default:
                            // 其它结果继续分享
                            callback.dismissLoading();
                            shareToSina();
                            return;
                    }
                    break;
                default:
                    // Unlisted events leave the loading indicator untouched.
                    return;
            }
            callback.dismissLoading();
        }
    }

    /**
     * Starts SSO authorization with the library's error toasts turned off, because
     * onPlatformResult shows its own toasts. The instance from PlatformFactory gets the listener
     * before authorize so that the outcome is reported to this action.
     */
    private void authorizeSso(Activity activity) {
        PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) com.renvozo.libmtsns.framwork.PlatformFactory.getPlatform(activity,
                PlatformWeiboSSOShare.class);
        weibo.setPlatformActionListener(platformListener);
        PlatformWeiboSSOShare.AuthorizeConfig config = new PlatformWeiboSSOShare.AuthorizeConfig();
        config.showToastOnError = false;
        weibo.authorize(config);
    }

    /**
     * Does nothing when callback is null or the activity is missing or finishing. When isAuthorized() is
     * false it authorizes instead, and sending is then left to onPlatformResult.
     */
    public void share() {
        if (null == callback) {
            return;
        }
        final Activity activity = callback.getActivity();
        if (null != activity && !activity.isFinishing()) {
            // This instance is used only to set the listener and check isAuthorized. shareToSina
            // fetches the platform again inside its task.
            PlatformWeiboSSOShare weiboSSOShare = (PlatformWeiboSSOShare) com.renvozo.libmtsns.framwork.PlatformFactory.getPlatform(
                    activity, PlatformWeiboSSOShare.class);
            weiboSSOShare.setPlatformActionListener(platformListener);
            if (!weiboSSOShare.isAuthorized()) {
                authorizeSso(activity);
                return;
            }
            shareToSina();
        }
    }

    /**
     * Builds and sends the request on a task from TaskPools. The params and callback fields are
     * checked again inside the task because they are read when it runs, not when it is queued. If
     * the activity is gone or finishing by then, nothing is sent.
     */
    protected void shareToSina() {
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("shareToSina") {
            @Override
            public void execute() {
                if (null == SinaShareAction.this.params) {
                    return;
                }
                if (null == SinaShareAction.this.callback) {
                    return;
                }
                // This local request shadows the params field, which is why the share parameters
                // are read as SinaShareAction.this.params throughout the task.
                PlatformWeiboSSOShare.ShareRequest params = null;
                Activity activity = SinaShareAction.this.callback.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // A non-empty URL takes priority over video and image. The webpage gets the
                    // share text as text, the extra text as title and an empty description.
                    if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getUrl())) {
                        PlatformWeiboSSOShare.WebpageRequest webpage = new PlatformWeiboSSOShare.WebpageRequest();
                        params = webpage;
                        webpage.text = SinaShareAction.this.params.getText();
                        webpage.title = SinaShareAction.this.params.getExtraText();
                        webpage.description = "";
                        if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getImagePath())) {
                            // The thumbnail is decoded from the image path, with getRequestCode()
                            // supplied for both numeric arguments.
                            webpage.thumbnail = com.renvozo.library.util.bitmap.BitmapUtils.decodeFile(
                                    SinaShareAction.this.params.getImagePath(),
                                    SinaShareAction.this.params.getRequestCode(),
                                    SinaShareAction.this.params.getRequestCode()
                            );
                        }
                        webpage.url = SinaShareAction.this.params.getUrl();
                        webpage.showToastOnError = false;
                    } else if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getVideoPath())) {
                        // Video goes to the Weibo package through shareVideoViaResolver. Nothing
                        // is sent through weibo.doAction on this path.
                        if (!shareVideoViaResolver(SinaShareAction.this.params.getVideoPath(), "com.sina.weibo")) {
                            // The not-installed toast appears only when shareVideoViaResolver
                            // returns false. Either way the task ends here.
                            showToast(R.string.common_not_install_weibo);
                        }
                        return;
                    } else {
                        // With neither a URL nor a video, a plain message is built. Its text is
                        // the extra text, a space, then the text. For example, extra 'A' and text
                        // 'B' give 'A B', and extra 'A' with empty text gives 'A '. With no extra
                        // text the message text is just the text, and with neither it stays unset.
                        PlatformWeiboSSOShare.MessageRequest message = new PlatformWeiboSSOShare.MessageRequest();
                        params = message;
                        if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getExtraText())) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(SinaShareAction.this.params.getExtraText());
                            stringBuilder.append(" ");
                            if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getText())) {
                                stringBuilder.append(SinaShareAction.this.params.getText());
                            }
                            message.text = stringBuilder.toString();
                        } else if (!android.text.TextUtils.isEmpty(SinaShareAction.this.params.getText())) {
                            message.text = SinaShareAction.this.params.getText();
                        }
                        // An image is attached only when a file exists at the path.
                        if (com.renvozo.library.util.file.FileUtils.isFileExist(SinaShareAction.this.params.getImagePath())) {
                            // 路径过长时改用图片数据分享
                            if (SinaShareAction.this.params.getImagePath().getBytes().length <= 512) {
                                // Reached when the image path encodes to at most 512 bytes in the
                                // default charset.
                                Debug.d("ShareAction", "share to sina by image path.");
                                message.imageFilePath = SinaShareAction.this.params.getImagePath();
                            } else {
                                // A longer path is decoded into imageBitmap instead. For example,
                                // 300 characters of two bytes each come to 600 bytes, which is
                                // over the limit.
                                Debug.d("ShareAction", "share to sina by image bitmap.");
                                message.imageBitmap = com.renvozo.library.util.bitmap.BitmapUtils.decodeFile(
                                        SinaShareAction.this.params.getImagePath(),
                                        SinaShareAction.this.params.getRequestCode(),
                                        SinaShareAction.this.params.getRequestCode()
                                );
                            }
                        }
                        message.showToastOnError = false;
                    }

                    // The platform is fetched again and given the listener before doAction, so the
                    // send reports back to this action.
                    PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) com.renvozo.libmtsns.framwork.PlatformFactory.getPlatform(
                            activity, PlatformWeiboSSOShare.class);
                    weibo.setPlatformActionListener(platformListener);
                    // doAction is called on the pool thread, not on the UI thread.
                    weibo.doAction(params);
                }
            }
        });
    }
}

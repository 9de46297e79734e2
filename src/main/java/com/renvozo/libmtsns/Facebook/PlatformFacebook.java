/*
 * Connects the SNS platform framework to the Facebook SDK for login, logout and photo, link and
 * video sharing. handleAction stores each request in pendingContent and routes it. Login requests
 * go to startLogin, and share requests go to resumeShare. Both check that the Facebook app is
 * installed and that an unexpired stored user exists; otherwise they start a fresh login through
 * doLogin. Login and share results reach the SDK only through the shared CallbackManager, so the
 * host activity must forward onActivityResult to handleActivityResult. After a login succeeds,
 * fetchUserInfo loads and stores the Graph "me" profile, and any share left in pendingContent is
 * resumed. Callbacks are wrapped in CancelableCallback and kept in pendingCallbacks under request
 * code 65537, so a newer request or a logout cancels the older one.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.WebDialog;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.renvozo.libmtsns.Facebook.bean.FacebookUserBean;
import com.renvozo.libmtsns.Facebook.store.FacebookUserStore;
import com.renvozo.libmtsns.MTSNSFileProvider;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.dialog.TipDialog;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.platform.PlatformActionListener;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.framwork.util.ShareUtil;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.oxygen.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class PlatformFacebook extends BasePlatform {

    /**
     * Created by getShareCallback on the first share and then reused. Its content is replaced on
     * every share, so outcomes go to the listener of the latest request.
     */
    ShareCallback shareCallback;
    /**
     * 当前请求的requsetCode
     */
    public int currentType = -1;
    /**
     * Holds at most one callback per request code, because putCallback cancels any existing entry
     * before storing. Login and the profile request both use 65537, so each one replaces the
     * other.
     */
    SparseArray<CancelableCallback> pendingCallbacks = new SparseArray<>();
    /**
     * When true, a missing Facebook app shows a Toast. When false, checkFacebookInstalled reports
     * -1006 to pendingContent's listener instead. handleAction overwrites this from login, link
     * and video content but not from photo content.
     */
    public boolean showToast = true;
    /**
     * Stays null until the first login or share calls getCallbackManager, so handleActivityResult
     * ignores results that arrive before then.
     */
    private CallbackManager callbackManager;
    /**
     * 未安装facebook时显示的提示文字
     */
    private String pendingText;
    /**
     * The last request passed to handleAction, kept so that a share interrupted by a login can be
     * resumed from the login onSuccess callback. Nothing here clears it.
     */
    private BasePlatform.Params pendingContent;

    /**
     * The cast requires a PlatformFacebookConfig. The application id is set before sdkInitialize
     * so that initialization uses the configured key.
     */
    public PlatformFacebook(Activity activity) {
        super(activity);
        FacebookSdk.setApplicationId(((PlatformFacebookConfig) getPlatformConfig()).getAppKey());
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        WebDialog.setWebDialogTheme(R.style.sns_progressdialog);
    }

    /**
     * The CallbackManager dispatches the result to whichever login or share callback was
     * registered on it.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isActivityValid()) {
            return;
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every authorization goes through reauthorize, which first wipes the stored user, so it
     * always ends in a new Facebook login.
     */
    @Override
    protected void authorize(BasePlatform.OnAuthorizeListener listener) {
        reauthorize(listener, true);
    }

    /**
     * The content is stored before the activity check, so it survives an early return and can
     * still be resumed later. Content of any other type is stored but otherwise ignored.
     */
    @Override
    protected void handleAction(@NonNull BasePlatform.Params content) {
        pendingContent = content;
        if (!isActivityValid()) {
            return;
        }
        if (content instanceof PhotoShareContent) {
            this.resumeShare();
        } else if (content instanceof LoginContent) {
            showToast = ((LoginContent) content).showToast;
            startLogin((LoginContent) content);
        } else if (content instanceof LogoutContent) {
            this.logout();
        } else if (content instanceof LinkShareContent) {
            showToast = ((LinkShareContent) content).showToast;
            this.resumeShare();
        } else if (content instanceof VideoShareContent) {
            showToast = ((VideoShareContent) content).showToast;
            this.resumeShare();
        }
    }

    /**
     * Cancelling a pending login callback makes it report -1008 under 65537. A pending profile
     * request is only silenced.
     */
    @Override
    public void logout() {
        super.logout();
        Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        int size = pendingCallbacks.size();
        for (int i = 0; i < size; i++) {
            pendingCallbacks.valueAt(i).cancel();
        }
        // Clears the stored user and token before the SDK session is logged out. Only then is
        // 65538 reported as a success.
        FacebookUserStore.clear(activity);
        LoginManager.getInstance().logOut();
        // 65538 为登出请求
        notifyResult(65538, new ResultBean(0, getActivity().getString(R.string.logout_success)), new Object[0]);
    }

    @Override
    public void reset() {

    }

    /**
     * Only codes stored through putCallback have an entry, so any other code does nothing.
     */
    @Override
    public void cancelAction(int responseCode) {
        CancelableCallback callback = pendingCallbacks.get(responseCode);
        if (callback != null) {
            callback.cancel();
        }
    }

    /**
     * Maps an exception to a result for snsCode. A cancellation becomes -1008, a connection-style
     * message becomes -1005, and anything else becomes -1006 carrying the exception's own message.
     * The result is reported to the given listener.
     */
    private void handleError(int snsCode, FacebookException facebookException, final PlatformActionListener listener, boolean allowReauthorize) {
        //form the error code and string
        SNSLog.d("facebook error,message:" + facebookException.getMessage());

        final Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        ResultBean resultBean = null;
        // Cancellation is checked first, so a cancelled operation whose message mentions a
        // connection still yields -1008 rather than -1005.
        if (facebookException instanceof FacebookOperationCanceledException) {
            resultBean = new ResultBean(-1008, activity.getString(R.string.com_facebook_request_canceled));
        } else if (isNetworkException(facebookException)) {
            resultBean = new ResultBean(-1005, activity.getString(R.string.com_facebook_network_error));
        } else {
            resultBean = new ResultBean(-1006, facebookException.getMessage());
            notifyResultToListener(snsCode, resultBean, listener, new Object[]{});
            return;
        }
        notifyResultToListener(snsCode, resultBean, listener, new Object[]{});
    }

    /**
     * Cancelling the old entry fires its onCancel before it is replaced. For a login callback this
     * reports -1008 under 65537.
     */
    private void putCallback(int flag, CancelableCallback callback) {
        CancelableCallback old = pendingCallbacks.get(flag);
        if (old != null) {
            old.cancel();
        }
        pendingCallbacks.put(flag, callback);
    }

    /**
     * Does not log in by itself. If the stored user is older than the configured interval, or is
     * missing, it reports -1002 to the content's listener and starts a fresh authorization with no
     * listener. Otherwise it reports 0 with the FacebookUserBean as the extra argument.
     */
    private void startLogin(LoginContent content) {
        final Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        if (!checkFacebookInstalled()) {
            return;
        }
        PlatformFacebookConfig config = (PlatformFacebookConfig) getPlatformConfig();
        FacebookUserBean authorizeResultBean = null;
        boolean userInvaled = FacebookUserStore.isUserExpired(activity, config.getUserInterval());
        if (userInvaled) {
            FacebookUserStore.clear(activity);
            notifyResultToListener(content.getAction(), ResultBean.create(activity, -1002), content.listener, new Object[]{});
            authorize(null);
            return;
        }
        authorizeResultBean = FacebookUserStore.readUser(activity);
        if (authorizeResultBean == null) {
            notifyResultToListener(content.getAction(), ResultBean.create(activity, -1002), content.listener, new Object[]{});
            authorize(null);
            return;
        }

        notifyResultToListener(content.getAction(), ResultBean.create(activity, 0), content.listener, new Object[]{authorizeResultBean});
    }

    /**
     * currentType is set before the callback is registered, so ShareCallback reports the result
     * under this link action, 6004.
     */
    private void shareLink(LinkShareContent content) {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(content.url))
                .build();
        ShareDialog shareDialog = new ShareDialog(getAvailableActivity());
        currentType = content.getAction();
        shareDialog.registerCallback(getCallbackManager(), getShareCallback(content));
        shareDialog.show(shareLinkContent);
    }

    /**
     * The local path is turned into a content URI on API 23 and above, or a file URI below that,
     * before it is handed to the share dialog.
     */
    private void shareVideo(VideoShareContent sharedContent) {
        Uri uri = MTSNSFileProvider.getFileUri(getActivity(), new File(sharedContent.path));
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(uri).build();
        ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();
        ShareDialog shareDialog = new ShareDialog(getAvailableActivity());
        currentType = sharedContent.getAction();
        shareDialog.registerCallback(getCallbackManager(), getShareCallback(sharedContent));
        shareDialog.show(content);
    }

    /**
     * An empty or null imagePath reports -1030 and opens no dialog. Otherwise the whole image is
     * decoded into a Bitmap and handed to SharePhoto.
     */
    private void sharePhoto(PhotoShareContent content) {
        if (TextUtils.isEmpty(content.imagePath)) {
            notifyResultToListener(content.getAction(), ResultBean.create(getActivity(), -1030), content.listener, new Object[]{});
            return;
        }
        Bitmap bitmap = BitmapUtils.loadBitmap(content.imagePath);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        ShareDialog shareDialog = new ShareDialog(getAvailableActivity());
        currentType = content.getAction();
        shareDialog.registerCallback(getCallbackManager(), getShareCallback(content));
        shareDialog.show(photoContent);
    }

    /**
     * Posts doLogin to the UI thread. It is used to ask again after publish permissions were
     * refused from a login callback.
     */
    private void loginOnUiThread(final BasePlatform.OnAuthorizeListener listener, final Collection<String> permissions, final boolean allowReauthorize) {
        final Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogin(listener, permissions, true, allowReauthorize);
            }
        });
    }

    /**
     * With allowReauthorize true, it requests the publish permissions found in the given list.
     * With false, it requests only the missing ones, and if none are missing it skips the login
     * and fetches the profile directly. The new callback replaces, and cancels, any pending 65537
     * callback before the login starts.
     */
    private void doLogin(final BasePlatform.OnAuthorizeListener listener, final Collection<String> permissions, boolean publish, final boolean allowReauthorize) {
        if (!checkFacebookInstalled()) {
            return;
        }
        Set<String> newPermissions = allowReauthorize ? PermissionUtil.getPublishPermissions(permissions) : PermissionUtil.getMissingPermissions(permissions);
        if (!allowReauthorize) {
            if (newPermissions.isEmpty()) { // already granted
                fetchUserInfo(listener);
                return;
            }
        }
        // Wrapped in CancelableCallback so that a later putCallback or logout can silence it. Its
        // onPrepare override below removes the 65537 entry as soon as any event arrives.
        CancelableCallback<LoginResult> callback = new CancelableCallback<LoginResult>(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (!isActivityValid()) {
                    return;
                }
                // A login without a current, unexpired token returns silently, so no result is
                // reported for it.
                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                if (currentAccessToken == null || currentAccessToken.isExpired()) {
                    return;
                }
                // fetchUserInfo starts an asynchronous request, so the 0 result below is reported
                // before the profile arrives.
                fetchUserInfo(listener);
                notifyResult(65537, new ResultBean(0, getAvailableActivity().getString(R.string.login_success)), new Object[]{});
                if (showToast) {
                    ToastUtils.showToast("");
                }
                //登录成功后继续执行之前的分享
                if (pendingContent != null) {
                    // A LoginContent or LogoutContent left in pendingContent matches no branch, so
                    // for those nothing more happens after login.
                    if (pendingContent instanceof PlatformFacebook.PhotoShareContent) {
                        sharePhoto((PhotoShareContent) pendingContent);
                    } else if (pendingContent instanceof PlatformFacebook.LinkShareContent) {
                        shareLink((LinkShareContent) pendingContent);
                    } else if (pendingContent instanceof PlatformFacebook.VideoShareContent) {
                        shareVideo((VideoShareContent) pendingContent);
                    }
                }
            }

            // This is also reached when cancel() is called from logout or putCallback, not only
            // when the user cancels.
            @Override
            public void onCancel() {
                Activity activity = getAvailableActivity();
                if (activity == null) {
                    return;
                }
                notifyResult(65537, new ResultBean(-1008, activity.getString(R.string.login_cancel)), new Object[]{});
            }

            @Override
            public void onError(FacebookException exception) {
                SNSLog.log(" exception? " + (exception != null ? exception.getMessage() + " class:(" + exception.getClass() + ")" : " null "));
                final Activity activity = getAvailableActivity();
                if (activity == null) {
                    return;
                }
                // A cancellation whose message mentions "publish permissions" means the user
                // refused them. Each refusal shows the tip dialog and starts the same login again.
                // Any other cancellation reports -1008.
                if (exception instanceof FacebookOperationCanceledException) {
                    String message = exception.getMessage();
                    if (message != null && message.contains("publish permissions")) {
                        TipDialog.init(activity);
                        TipDialog.show(R.string.sns_authorize_need);
                        loginOnUiThread(listener, permissions, allowReauthorize);
                    } else {
                        notifyResult(65537, new ResultBean(-1008, activity.getString(R.string.login_cancel)), new Object[]{});
                    }
                } else if (isNetworkException(exception)) {
                    notifyResult(65537, new ResultBean(-1005, activity.getString(R.string.com_facebook_network_error)), new Object[]{});
                } else {
                    notifyResult(65537, new ResultBean(-1006, exception.getMessage()), new Object[]{});
                }
            }
        }) {
            @Override
            public void onPrepare() {
                // Runs before every event, including cancel(), so a finished or cancelled login is
                // no longer cancelled again by logout or putCallback.
                pendingCallbacks.remove(65537);
            }
        };
        putCallback(65537, callback);
        LoginManager.getInstance().registerCallback(getCallbackManager(), callback);
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), newPermissions);
    }

    /**
     * The stored user is cleared first. doLogin is always passed true here, so it asks for the
     * publish permissions from the configured scope and never takes the already-granted shortcut.
     */
    private void reauthorize(BasePlatform.OnAuthorizeListener listener, boolean allowReauthorize) {
        if (!isActivityValid()) {
            return;
        }
        FacebookUserStore.clear(getActivity());
        doLogin(listener, getPermissions(), false, true);
    }

    private boolean isNetworkException(FacebookException exception) {
        return exception != null && isNetworkMessage(exception.getMessage());
    }

    /**
     * Matches by substring. For example, "java.net.UnknownHostException: graph.facebook.com"
     * counts as a network failure, while a null or empty message never does.
     */
    private boolean isNetworkMessage(String message) {
        return !TextUtils.isEmpty(message) && (message.contains("CONNECTION_FAILURE") || message.contains("Connection timed out")
                || message.contains("could not construct request body") || message.contains("java.net.ConnectException")
                || message.contains("java.net.UnknownHostException"));
    }

    /**
     * Requires a current access token, because its token is saved before anything is checked. It
     * reports -1009 under 65537 before the Graph "me" request and -1010 when the response arrives.
     */
    private void fetchUserInfo(final BasePlatform.OnAuthorizeListener listener) {
        notifyResult(65537, new ResultBean(-1009, ""), new Object[]{});

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        FacebookUserStore.saveToken(getActivity(), accessToken.getToken());

        // A profile without a non-empty "name" fails with -1006. Otherwise the name is saved, and
        // success (0 plus listener.onSuccess) is reported only if the full JSON both parses as a
        // user and is saved. If either step fails, it reports -1006.
        final Utility.GraphMeRequestWithCacheCallback callback = new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                SNSLog.log("executeMeRequestAsync ---- onCompleted:" + userInfo);
                Activity activity = getAvailableActivity();
                if (activity == null) {
                    return;
                }
                if (userInfo == null || TextUtils.isEmpty(userInfo.optString("name"))) {
                    notifyResult(65537, new ResultBean(-1006, activity.getString(R.string.login_fail)), new Object[]{});
                } else {
                    FacebookUserStore.saveUserName(activity, userInfo.optString("name"));
                    String userInfoString = userInfo.toString();
                    if (FacebookUserStore.parseUser(userInfoString) != null && FacebookUserStore.saveUserInfo(activity, userInfoString)) {
                        notifyResult(65537, new ResultBean(0, activity.getString(R.string.login_success)), new Object[]{});
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    } else {
                        notifyResult(65537, new ResultBean(-1006, activity.getString(R.string.login_fail)), new Object[]{});
                    }
                }
            }

            @Override
            public void onFailure(FacebookException error) {
                handleError(65537, error, null, false);
            }
        };

        Bundle parameters = new Bundle(1);// Guarantees that user profile information is included
        parameters.putString("fields", "name,location,id,gender,link");
        // Stored under 65537, so a logout or a new login during the request silences the response.
        // After a login success the login callback has already removed itself, so no callback is
        // cancelled by this.
        CancelableCallback callback1 = new CancelableCallback<>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                notifyResult(65537, new ResultBean(-1010, ""), new Object[]{});
                pendingCallbacks.remove(65537);
                // A Graph error goes to handleError with no listener, which maps it to -1008,
                // -1005 or -1006.
                if (response.getError() != null) {
                    callback.onFailure(response.getError().getException());
                } else {
                    callback.onSuccess(response.getJSONObject());
                }
            }
        });
        putCallback(65537, callback1);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET, callback1).executeAsync();
    }

    /**
     * ShareDialog instances are new on every share, but they all register this same callback
     * object. Only its content field changes.
     */
    private ShareCallback getShareCallback(BasePlatform.Params content) {
        if (null == shareCallback) {
            shareCallback = new ShareCallback(content);
        }
        shareCallback.content = content;
        return shareCallback;
    }

    /**
     * Splits the configured scope on commas without trimming. "email,publish_actions" gives two
     * entries, while "email, publish_actions" keeps a leading space on the second. An empty or
     * null scope returns null.
     */
    private List<String> getPermissions() {
        String scope = ((PlatformFacebookConfig) getPlatformConfig()).getScope();
        return !TextUtils.isEmpty(scope) ? Arrays.asList(scope.split(",")) : null;
    }

    /**
     * Same authorization gate as startLogin, but without notifying the listener. When no valid
     * user is stored, it authorizes and leaves the share in pendingContent so that the login
     * onSuccess callback can run it. pendingText is set from the content only after the install
     * check has passed.
     */
    private void resumeShare() {
        Activity activity = getAvailableActivity();
        if (activity == null) {
            return;
        }
        if (!checkFacebookInstalled()) {
            return;
        }
        PlatformFacebookConfig config = (PlatformFacebookConfig) getPlatformConfig();
        FacebookUserBean authorizeResultBean = null;
        boolean userInvaled = FacebookUserStore.isUserExpired(activity, config.getUserInterval());
        if (userInvaled) {
            FacebookUserStore.clear(activity);
            authorize(null);
            return;
        }
        authorizeResultBean = FacebookUserStore.readUser(activity);
        if (authorizeResultBean == null) {
            authorize(null);
            return;
        }
        if (pendingContent != null) {
            if (pendingContent instanceof PhotoShareContent) {
                pendingText = ((PhotoShareContent) pendingContent).text;
                sharePhoto((PhotoShareContent) pendingContent);
            } else if (pendingContent instanceof LinkShareContent) {
                pendingText = ((LinkShareContent) pendingContent).text;
                shareLink((LinkShareContent) pendingContent);
            } else if (pendingContent instanceof VideoShareContent) {
                pendingText = ((VideoShareContent) pendingContent).text;
                shareVideo((VideoShareContent) pendingContent);
            }
        }
    }

    /**
     * The message shown is pendingText, falling back to the default string when it is empty. When
     * showToast is false, the failure is reported under currentType, which is the action of the
     * last dialog shown, or -1 before any.
     */
    private boolean checkFacebookInstalled() {
        // 1 表示已安装
        if (ShareUtil.checkAppInstalled(getActivity(),
                "com.facebook.katana") != 1) {
            if (TextUtils.isEmpty(pendingText)) {
                pendingText = getActivity().getString(R.string.share_uninstalled_facebook);
            }
            if (showToast) {
                Toast.makeText(getActivity(), pendingText, Toast.LENGTH_SHORT).show();
            } else {
                if (null != pendingContent) {
                    notifyResultToListener(currentType, new ResultBean(-1006, pendingText), pendingContent.listener, new Object[]{});
                }
            }
            return false;
        }
        return true;
    }

    /**
     * One manager is shared by login and every share dialog, so a single handleActivityResult call
     * reaches all of them.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }


    /**
     * Action code 6001. handleAction copies showToast into the platform before startLogin runs.
     */
    public static class LoginContent extends BasePlatform.Params {

        /**
         * 是否弹出提示提示语
         */
        boolean showToast = true;

        @Override
        public int getAction() {
            return 6001;
        }
    }

    /**
     * Action code 6010. handleAction does not read this showToast.
     */
    public static class LogoutContent extends BasePlatform.Params {
        boolean showToast = true;

        @Override
        public int getAction() {
            return 6010;
        }
    }

    /**
     * Action code 6002. text becomes pendingText before the share. handleAction does not copy this
     * showToast.
     */
    public static class PhotoShareContent extends BasePlatform.Params {

        String text;

        boolean showToast = true;

        @Override
        public int getAction() {
            return 6002;
        }

    }

    /**
     * Action code 6004. url is passed through Uri.parse as the shared link.
     */
    public static class LinkShareContent extends BasePlatform.Params {

        String text;

        public String url;

        /**
         * 是否弹出提示提示语
         */
        boolean showToast = true;

        @Override
        public int getAction() {
            return 6004;
        }
    }

    /**
     * Action code 6003. path must be a local file that MTSNSFileProvider can turn into a URI.
     */
    public static class VideoShareContent extends BasePlatform.Params {
        public String text;
        public String path;
        /**
         * 是否弹出提示提示语
         */
        boolean showToast = true;

        @Override
        public int getAction() {
            return 6003;
        }
    }

    /**
     * Reports each share outcome to the stored content's listener under currentType. Success
     * reports -1001, cancellation -1008 and error -1011.
     */
    class ShareCallback implements FacebookCallback<Sharer.Result> {

        private BasePlatform.Params content;

        ShareCallback(BasePlatform.Params content) {
            this.content = content;
        }

        public void onShareSuccess(Sharer.Result result) {
            notifyResultToListener(currentType, new ResultBean(-1001, ""), content.listener, new Object[]{});

        }

        @Override
        public void onCancel() {
            notifyResultToListener(currentType, ResultBean.create(getActivity(), -1008), content.listener, new Object[]{});
        }

        @Override
        public void onError(FacebookException exception) {
            notifyResultToListener(currentType, ResultBean.create(getActivity(), -1011), content.listener, new Object[]{});
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            onShareSuccess(result);
        }
    }


    /**
     * Exactly one of loginCallback and graphCallback is set, depending on the constructor. Every
     * event runs onPrepare first and is forwarded only while the wrapper has not been cancelled.
     */
    class CancelableCallback<RESULT> implements FacebookCallback<RESULT>, GraphRequest.Callback {

        private FacebookCallback<RESULT> loginCallback;

        private GraphRequest.Callback graphCallback;

        private boolean cancelled = false;

        public CancelableCallback(FacebookCallback<RESULT> callback) {
            this.loginCallback = callback;
        }

        public CancelableCallback(GraphRequest.Callback callback) {
            this.graphCallback = callback;
        }

        /**
         * A no-op hook that runs before each event, even after cancellation. doLogin overrides it
         * to drop the login entry from pendingCallbacks.
         */
        public void onPrepare() {

        }

        /**
         * onCancel runs before the flag is set, so a wrapped login callback receives exactly one
         * onCancel. A Graph callback gets nothing, and all later events are dropped.
         */
        public void cancel() {
            onCancel();
            cancelled = true;
        }


        @Override
        public void onCancel() {
            onPrepare();
            if (!cancelled && loginCallback != null) {
                loginCallback.onCancel();
            }
        }

        @Override
        public void onCompleted(GraphResponse response) {
            onPrepare();
            if (!cancelled && graphCallback != null) {
                graphCallback.onCompleted(response);
            }
        }

        @Override
        public void onError(FacebookException exception) {
            onPrepare();
            if (!cancelled && loginCallback != null) {
                loginCallback.onError(exception);
            }
        }

        @Override
        public void onSuccess(RESULT object) {
            onPrepare();
            if (!cancelled && loginCallback != null) {
                loginCallback.onSuccess(object);
            }
        }
    }
}

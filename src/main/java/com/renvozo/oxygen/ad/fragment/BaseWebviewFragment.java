/*
 * Hosts an ad web page in a fragment and wires the web view to this class as its script command
 * callback, scroll callback and general listener. onCreateView inflates the layout and configures
 * the view, so webView and networkErrorView are set only from then on. Lifecycle calls forward
 * pause, resume, activity results and destruction to the view. A page start shows a loading dialog
 * that a page finish or a load error dismisses, and errors swap in the network error view. Most
 * hooks are empty or return fixed values so that subclasses can override them.
 */
package com.renvozo.oxygen.ad.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.oxygen.ad.bean.AdShareDataBean;
import com.renvozo.oxygen.ad.webbridge.AdWebBridge;
import com.renvozo.oxygen.common.fragment.BaseFragment;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.api.net.NetworkUtils;
import com.renvozo.oxygen.framework.common.share.action.ShareLauncher;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;
import com.renvozo.oxygen.framework.common.widget.ScrollListenerWebView;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.callback.WebViewListener;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.OpenWindowCallback;
import com.renvozo.webview.utils.ImageSavePathUtils;
import com.renvozo.webview.utils.ThreadUtil;
import com.renvozo.webview.utils.WebLogger;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.List;

public class BaseWebviewFragment extends BaseFragment implements AdWebBridge.AdWebCallback, ScrollListenerWebView.ScrollCallback, WebViewListener {

    public static final String TAG = BaseWebviewFragment.class.getName();
    /**
     * Assigned in onCreateView and used without null checks by handleBackPressed and
     * showNetworkError, so those need the view to exist first.
     */
    public View networkErrorView;
    /**
     * Optional receiver for the web view's scroll and touch events; while it is null those events
     * are dropped.
     */
    protected ScrollListenerWebView.ScrollCallback scrollListener;
    protected ScrollListenerWebView webView;
    /**
     * Set by handleBackPressed and cleared when a page finishes loading.
     */
    private boolean goingBack = false;
    /**
     * Created on first need by createLoadingDialog and reused for every later show and dismiss.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Runs once per view creation. Zoom and its controls both follow showContentOnce, and APK
     * downloads are allowed only when AppEnvironment.isGoogleChannel() is false. Script commands
     * go to an AdWebBridge that calls back into this fragment.
     */
    private void initWebView(View view){
        webView = view.findViewById(R.id.webview);
        webView.setOnScrollChangedCallback(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(showContentOnce());
        webSettings.setBuiltInZoomControls(showContentOnce());
        webView.setIsCanDownloadApk(!AppEnvironment.isGoogleChannel());
        webView.setIsCanSaveImageOnLongPress(true);
        webView.setCommonWebViewListener(this);
        CommonWebView.setSoftId(58);
        webView.setMTCommandScriptListener(new AdWebBridge(this));
        CommonWebChromeClient webChromeClient = new CommonWebChromeClient() {
            // A prompt whose message is the save command carries base64 image data in its
            // default-value argument. That image is saved with a toast, the prompt is cancelled
            // and true is returned so no prompt dialog appears. Any other prompt goes to the base
            // client.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, final String base64, final JsPromptResult result) {
                if ("MTJs:saveToClient".equals(message)) {
                    saveBase64Image(base64,true);
                    result.cancel();
                    return true;
                }

                return super.onJsPrompt(view, url, message, base64, result);
            }

            // Passes page progress to the onProgress hook after the base client has handled it.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                onProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                onReceivedTitle2(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new AdWebViewClient());

        // Lets a long press on the page open a context menu owned by this fragment.
        registerForContextMenu(this.webView );
        // Only when a test config is present, shows a toast telling whether this is an internal
        // build and which web core is in use.
        if(AppEnvironment.isTestConfigFound()) {
            ToastUtils.showCenterToast(getActivity(), "强制系统：" + (AppEnvironment.isInternalBuild()?"是":"否") + "--内核：" + webView.getWebCoreDes());
        }
    }

    /**
     * Null or empty data is ignored. Decoding, JPEG saving and the media scan run on a background
     * task, and bytes that do not decode to a usable bitmap write nothing. Exceptions are printed
     * and swallowed, so a failed save shows the user nothing.
     */
    private void saveBase64Image(final String base64,final boolean save) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        SingleTaskBuilder.of(new SingleTask("save_h5_base64") {
            @Override
            protected void doWork() {
                // Holds the lock on the MTCommandImageBase64SaveScript class, so a save here never
                // overlaps other code that locks the same class.
                synchronized (MTCommandImageBase64SaveScript.class) {
                    try {
                        final byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
                        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (BitmapUtils.isAvailable(bmp)) {
                            final String path = ImageSavePathUtils.createSavePath();
                            BitmapUtils.saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG);
                            WebLogger.scanMediaFile(path);
                            // The toast with the saved path is posted to the UI thread because
                            // this block runs on the task's own thread.
                            if (save) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebLogger.showToast(BaseApplication.getApplication().getString(R.string.meitu_webview_pic_save_at) + " " + path);
                                    }
                                });
                            }
                        }
                        WebLogger.log("MTCommandImageBase64SaveScript", "save image success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Hook for page load progress as reported to the chrome client; empty by default.
     */
    protected void onProgress(int progress) {
    }

    /**
     * Reports each non-empty navigation URL to onGotoExternal and then returns whatever the base
     * client decides. An empty URL returns false at once, without that notification.
     */
    private class AdWebViewClient extends CommonWebViewClient {
        @Override
        protected boolean shouldOpenInWebView() {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            onGotoExternal(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * This and the three touch callbacks below forward to scrollListener only when one is set.
     */
    @Override
    public void onScrolled(int dx, int dy, int oldX, int oldY) {
        if (scrollListener != null) {
            scrollListener.onScrolled(dx, dy, oldX, oldY);
        }
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        if (scrollListener != null) {
            scrollListener.onTouchDown(event);
        }
    }

    @Override
    public void onTouchCancel(MotionEvent event) {
        if (scrollListener != null) {
            scrollListener.onTouchCancel(event);
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        if (scrollListener != null) {
            scrollListener.onTouchUp(event);
        }
    }

    /**
     * Builds the dialog only once, so cancelable takes effect only at creation; that is why
     * showLoading sets it again before showing.
     */
    private void createLoadingDialog(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(cancelable);
        }
    }

    /**
     * Always hides the loading dialog. The page is cleared and the error view shown only when
     * shouldShowErrorView allows it and the web view exists.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        dismissLoading();
        if (shouldShowErrorView() && webView != null) {
            webView.clearView();
            showNetworkError();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Wrapped in try because webView is dereferenced here; a failure is logged instead of
        // thrown. The close-button hook learns whether the view has history to go back to.
        try {
            Debug.logDebug(TAG, "onPageFinished url is " + url);
            dismissLoading();
            showCloseButton(webView.canGoBack());
            goingBack = false;
        } catch (Exception e) {
            Debug.logException(TAG, e);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Debug.logDebug(TAG, "onPageStarted->url=" + url);
        showLoading();
    }


    public void onReceivedTitle2(String title) {

    }

    /**
     * Called by AdWebViewClient for each non-empty URL it is asked about; it only logs by default.
     */
    public void onGotoExternal(String url) {
        Debug.logDebug(TAG, ">>>>onGotoExternal url=" + url);
    }

    public void showCloseButton(boolean canGoBack) {
        Debug.logDebug(TAG, ">>>>showCloseBtn show=" + canGoBack);
    }

    /**
     * The default of true enables both zoom settings in initWebView; an override takes effect only
     * when the view is next created.
     */
    protected boolean showContentOnce() {
        return true;
    }

    @Override
    public boolean isSupported(Context context, String url) {
        return false;
    }

    @Override
    public boolean canHandleUrl(Context context, String url) {
        return false;
    }

    public boolean onOpenExternal(Context context, String url) {
        return false;
    }

    @Override
    public void openPage(Context context, boolean isAgent, String title, String url, OpenWindowCallback callback) {

    }

    @Override
    public void shareAd(AdShareDataBean shareData, final WebViewBridge.StringCallback callback) {

    }

    public void onClickDownload(String url) {
        Debug.logDebug(TAG, ">>>>onClickDownload url=" + url);
    }

    /**
     * Returns true on every path, and a null URI does nothing. A URL that is empty or does not
     * start with file is opened through an ACTION_VIEW intent; file URLs load in this web view
     * instead. If that fails, the error is logged and a not-supported toast is shown.
     */
    public boolean gotoExternal(Uri uri) {
        if (uri == null) {
            return true;
        }
        try {
            String url = uri.toString();
            Debug.logDebug(TAG, ">>>gotoExternal url = " + url);
            if (TextUtils.isEmpty(url) || !url.startsWith("file")) {
                Uri mUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(intent);
            } else {
                getWebView().loadUrl(url);
            }
            return true;
        } catch (Exception mE) {
            Debug.logException(TAG, mE);
            ToastUtils.showToast(getActivity(), getString(R.string.common_no_support_connect));
        }
        return true;
    }

    @Override
    public boolean onBackIntercepted(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public boolean handleUri(CommonWebView commonWebView, Uri uri) {
        return false;
    }

    /**
     * URIs that no other handler took are sent to gotoExternal, which reports them as handled.
     */
    @Override
    public boolean handleUriFallback(CommonWebView commonWebView, Uri uri) {
        return gotoExternal(uri);
    }

    /**
     * Returns true on every path and does nothing once the fragment has no activity or is
     * detached. Otherwise onClickDownload receives the URL, and the file goes to DownloadHelper
     * unless AppEnvironment.isGoogleChannel() is true.
     */
    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (getActivity() == null || isDetached()) {
            return true;
        }
        try {
            onClickDownload(url);
            if (AppEnvironment.isGoogleChannel()) {
                return true;
            }
            DownloadHelper.startDownload(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Skips when there is no live activity or a subclass turns loading off. The dialog shows only
     * while the network is available and only if it is not already showing, so repeated page
     * starts show a single dialog.
     */
    public void showLoading() {
        if ((getActivity() == null || getActivity().isFinishing()) || !shouldShowLoading()) {
            return;
        }
        createLoadingDialog(true);
        try {
            if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            Debug.logException(TAG, e);
        }

    }

    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * Entry point from the listener interface, routed to the same show and dismiss logic.
     */
    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    /**
     * Does nothing before the dialog exists or while it is hidden; errors from dismiss are
     * printed, not thrown.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it went back in web history and false to let the caller handle back
     * itself. It goes back only when there is history and the error view is not visible, and it
     * calls onBeforeBack first. It needs onCreateView to have run.
     */
    public boolean handleBackPressed() {
        goingBack = true;
        if (webView.canGoBack() && networkErrorView.getVisibility() != View.VISIBLE) {
            networkErrorView.setVisibility(View.GONE);
            onBeforeBack();
            webView.goBack();
            return true;
        }
        return false;
    }

    protected void onBeforeBack() {

    }

    public void showNetworkError() {
        networkErrorView.setVisibility(View.VISIBLE);
    }

    public CommonWebView getWebView() {
        return webView;
    }

    public boolean shouldShowErrorView() {
        return true;
    }
    /**
     * Results go both to the web view, when it exists, and to ShareLauncher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(webView != null){
            webView.onActivityResult(requestCode, resultCode, data);
        }
        ShareLauncher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_webview_fragment,container,false);
        initWebView(rootView);
        networkErrorView = rootView.findViewById(R.id.ll_network_error);

        return rootView;
    }
    /**
     * Set by onPause and cleared by onResume.
     */
    private boolean isPaused;
    /**
     * Order matters. The view is paused, detached and its accessibility listeners cleared before
     * destroy is called, and the fragment's own teardown runs last.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.onPause();

            releaseWebView();

            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;

        // Hides any loading dialog so it does not stay up while the fragment is paused.
        dismissLoading();

        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;

        if (webView != null) {
            webView.onResume();
        }
    }


    /**
     * 移除webview，并清空AccessibilityManager中的监听器
     */
    private void releaseWebView() {
        // Any failure, such as a missing field on this platform version or a null context, is only
        // logged. If detaching from the parent already ran, the view stays detached.
        try {
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            //将AccessibilityManager中mAccessibilityStateChangeListeners内容全部移除掉
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            Field field = accessibilityManager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
            if (field != null) {
                field.setAccessible(true);
                List<AccessibilityManager.AccessibilityStateChangeListener> accessibilityStateChangeListeners = (List<AccessibilityManager.AccessibilityStateChangeListener>) field.get(accessibilityManager);
                if (accessibilityStateChangeListeners != null) {
                    // Clears the whole listener list, not only entries added by this view, so
                    // every listener registered on this manager is dropped.
                    accessibilityStateChangeListeners.clear();
                }
            }
        } catch (Exception mE) {
            Debug.logException(mE);
        }
    }
}

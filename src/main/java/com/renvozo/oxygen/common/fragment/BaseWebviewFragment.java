/*
 * Hosts a web page inside a fragment and shows loading and network-error state around it.
 * onCreateView inflates the layout and configures the ScrollListenerWebView, and the fragment
 * registers itself as its CommonWebViewListener, so page start, finish and error callbacks open
 * and close a loading dialog and the error layout. Lifecycle callbacks forward pause, resume and
 * activity results to the web view, and onDestroy tears it down. Subclasses tune behaviour by
 * overriding hooks that return fixed defaults here, and the host must call handleBack to route
 * back presses into web history.
 */
package com.renvozo.oxygen.common.fragment;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.api.net.NetworkUtils;
import com.renvozo.oxygen.framework.common.util.CommonUtils;
import com.renvozo.oxygen.framework.common.widget.ScrollListenerWebView;
import com.renvozo.oxygen.framework.common.widget.dialog.DialogUtils;
import com.renvozo.oxygen.framework.common.widget.dialog.LoadingDialog;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.List;

public class BaseWebviewFragment extends BaseFragment implements CommonWebViewListener {
    public static final String TAG = BaseWebviewFragment.class.getName();

    /**
     * Assigned in onCreateView, so handleBack and showNetworkError fail with a null reference if
     * called before the view exists.
     */
    public RelativeLayout networkErrorLayout;

    protected ScrollListenerWebView webView;

    /**
     * Set by handleBack and reset in onPageFinished.
     */
    private boolean goingBack = false;

    /**
     * Created lazily by ensureLoadingDialog and null until the first showLoadingDialog, which
     * dismissLoadingDialog checks for.
     */
    private LoadingDialog loadingDialog = null;

    private String currentUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.common_webview_fragment, container, false);

        // Both the web view and the error layout come from the same inflated view, which is
        // returned as the fragment's root.
        initWebView(mView);

        networkErrorLayout = (RelativeLayout) mView.findViewById(R.id.ll_network_error);

        return mView;
    }

    /**
     * Wires the web view: zoom follows isZoomEnabled, APK downloads are allowed unless
     * CommonUtils.isRestricted returns true, and a chrome client is installed so titles reach
     * onTitleReceived.
     */
    private void initWebView(View mView) {
        webView = (ScrollListenerWebView) mView.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        // Both zoom settings follow one hook, so a subclass returning false turns off pinch zoom
        // and the built-in controls together.
        webSettings.setSupportZoom(isZoomEnabled());
        webSettings.setBuiltInZoomControls(isZoomEnabled());

        Debug.info(TAG, "is webView systemCore=" + webView.isSystemCore());

        //下载apk
        webView.setIsCanDownloadApk(!CommonUtils.isRestricted());
        //长按保存图片
        webView.setIsCanSaveImageOnLongPress(true);
        //注册回调监听
        webView.setCommonWebViewListener(this);

        CommonWebChromeClient chromeClient = new CommonWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onTitleReceived is empty here; subclasses override it to display the page title.
                onTitleReceived(title);
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new InnerWebViewClient());

        // Registers the web view for a context menu, alongside the long-press image saving enabled
        // above.
        registerForContextMenu(webView);
    }

    protected boolean isZoomEnabled() {
        return true;
    }


    protected void onBeforeGoBack() {
    }

    /**
     * Returns true when the press was consumed by stepping back in web history, and false when
     * there is no history so the caller handles back itself; goingBack is set in both cases.
     */
    public boolean handleBack() {
        this.goingBack = true;

        if (webView.canGoBack()) {
            // Hides the error layout before going back so it does not cover the previous page.
            networkErrorLayout.setVisibility(View.GONE);

            onBeforeGoBack();
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView ran; the order is pause,
        // detach and clear listeners, then destroy.
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            }
            releaseWebView();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open loading dialog so it does not outlive the visible fragment.
        dismissLoadingDialog();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * URLs starting with "file" load inside this web view; any other URI goes to an ACTION_VIEW
     * intent, so "tel:123" opens the dialler app. A failure such as no app handling the intent is
     * logged and shown as a toast. It returns true even for a null URI, so onInterceptExternalUri
     * reports every external URI as handled.
     */
    public boolean gotoExternal(Uri uri) {
        if (uri != null) {
            try {
                String url = uri.toString();
                Log.d(TAG, ">>>gotoExternal url = " + url);
                if (!TextUtils.isEmpty(url) && url.startsWith("file")) {
                    getWebView().loadUrl(url);
                } else {
                    Uri uri1 = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
                DialogUtils.showToast(getString(R.string.common_no_support_connect));
            }
        }

        return true;
    }

    public void showCloseBtn(boolean show) {
        Debug.debug(TAG, ">>>>showCloseBtn show=" + show);
    }


    public boolean shouldShowErrorView() {
        return true;
    }

    public void onGotoExternal(String url) {
        Debug.debug(TAG, ">>>>onGotoExternal url=" + url);
    }

    @Override
    public boolean onInterceptExternalUri(CommonWebView commonWebView, Uri uri) {
        return gotoExternal(uri);
    }

    public void onTitleReceived(String title) {

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted->url=" + url);
        // Runs on each page start; onPageFinished or onReceivedError closes the dialog again.
        showLoadingDialog();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            Log.d(TAG, "onPageFinished url is " + url);
            dismissLoadingDialog();
            // Shows the close button only when there is history to go back to; the base
            // showCloseBtn only logs.
            showCloseBtn(this.webView.canGoBack());
            goingBack = false;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        dismissLoadingDialog();

        if (shouldShowErrorView()) {
            if (this.webView != null) {
                // Clears the failed page's content before the error layout is shown over it.
                this.webView.clearView();
                showNetworkError();
            }
        }
    }

    @Override
    public boolean onDownloadStart(String s, String s1, String s2, String s3, long l) {
        // Returns true for every download without using its arguments.
        return true;
    }

    protected boolean shouldShowDialog() {
        return true;
    }


    @Override
    public boolean onInterceptWebView(CommonWebView commonWebView) {
        return false;
    }

    @Override
    public boolean onInterceptUri(CommonWebView commonWebView, Uri uri) {
        return false;
    }


    /**
     * The dialog is built once, so the cancelable flag only applies at creation; touches outside
     * it never dismiss it.
     */
    private void ensureLoadingDialog(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(cancelable);
        }
    }

    /**
     * Any exception is printed and swallowed, so onDestroy still reaches destroy() afterwards.
     */
    private void releaseWebView() {
        try {
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            // Clear the AccessibilityManager's state-change listeners through reflection
            AccessibilityManager manager = (AccessibilityManager) getContext()
                    .getSystemService(Service.ACCESSIBILITY_SERVICE);
            // getDeclaredField throws NoSuchFieldException rather than returning null when the
            // field is absent, so the catch below handles that case. Clearing the list removes
            // every state-change listener held in that field, not just this view's.
            Field field = manager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
            if (field != null) {
                field.setAccessible(true);
                List list = (List) field.get(manager);
                if (list != null) {
                    list.clear();
                }
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    public void showLoadingDialog() {
        // Skipped when the activity is gone or finishing, or when a subclass turns dialogs off
        // through shouldShowDialog.
        if (getActivity() != null && !getActivity().isFinishing() && shouldShowDialog()) {
            ensureLoadingDialog(true);

            try {
                // Without a network the dialog is created but not shown, since onReceivedError
                // will follow.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    return;
                }
                // onPageStarted can fire several times during redirects; this check keeps the
                // dialog from being shown twice.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
            } catch (Exception e) {
                Log.e(TAG, "showDialog", e);
            }
        }
    }

    /**
     * Can be called before any dialog exists; errors during dismissal are only printed.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNetworkError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the ScrollListenerWebView as a CommonWebView; it is null until onCreateView runs.
     */
    public CommonWebView getWebView() {
        return webView;
    }

    /**
     * Reports each non-empty URL to onGotoExternal, then leaves the decision to
     * CommonWebViewClient with interception turned off via isInterceptEnabled.
     */
    private class InnerWebViewClient extends CommonWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d(TAG, ">>>shouldOverrideUrlLoading url = " + url);
            // An empty URL returns false, so the web view handles it itself.
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            onGotoExternal(url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        protected boolean isInterceptEnabled() {
            return false;
        }
    }

}

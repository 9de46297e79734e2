/*
 * Hosts a web page inside a fragment and passes the page's events on to the activity that holds
 * it. newInstance puts the URL and the initial H5 data into the arguments. onCreate reads them
 * back, or reads them from the saved-state bundle after recreation, and onSaveInstanceState writes
 * the same keys. Once the view exists, the URL is loaded with the init data only if the web view
 * has no page yet. Page start, progress, title, finish, errors, sharing and URL handling go to the
 * activity when it implements WebViewCallback; that reference is taken in onAttach and dropped in
 * onDetach.
 */
package com.renvozo.oxygen.ad.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.ad.bean.AdShareDataBean;
import com.renvozo.oxygen.common.activity.GeneralWebViewActivity;
import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.OpenWindowCallback;
import com.tencent.smtt.sdk.WebView;

public class GeneralWebViewFragment extends BaseWebviewFragment {
    public static final String TAG2 = "GeneralWebViewFragment";

    /**
     * Non-null only between onAttach and onDetach, and only when the activity implements
     * WebViewCallback; every method that forwards to it checks for null first.
     */
    private WebViewCallback callback;

    private String url;
    private String initData;

    /**
     * The bundle keys must stay the same as those read in onCreate and written in
     * onSaveInstanceState, or the page will not load.
     */
    public static GeneralWebViewFragment newInstance(String url, String initData) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_URL", url);
        bundle.putString("extra_key_init_h5_data", initData);
        GeneralWebViewFragment fragment = new GeneralWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Loads the page only when the web view has no URL yet, so a view that already shows a page is
     * not reloaded; an empty url skips loading.
     */
    private void releaseWebView() {
        CommonWebView webView = getWebView();
        if (webView != null && TextUtils.isEmpty(webView.getUrl())) {
            Debug.log(TAG2, "showContent loadUrl=" + url + (initData != null ? initData : "init data is null "));
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrlWithData(url, null, null, initData);
            }
        }
    }

    @Override
    protected void onProgress(int newProgress) {
        super.onProgress(newProgress);
        if (callback != null) {
            callback.onProgressChanged(newProgress);
        }
    }

    @Override
    public void openPage(Context context, boolean isCompat, String url, String extraData, OpenWindowCallback cb) {
        super.openPage(context, isCompat, url, extraData, cb);
        // A null context passes the cast and is then rejected by the check; the new activity
        // receives only the URL, not extraData or cb.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, GeneralWebViewActivity.class);
            intent.putExtra("EXTRA_KEY_URL", url);
            activity.startActivity(intent);
        }
    }

    @Override
    public void shareAd(AdShareDataBean bean, WebViewBridge.StringCallback callback) {
        super.shareAd(bean, callback);
        if (this.callback != null) {
            this.callback.onShare(bean, callback);
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A load error is reported to the host as a finished page, so the host's loading state
        // ends either way.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
            callback.onPageFinished();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        if (callback != null) {
            callback.onPageFinished();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        if (callback != null) {
            callback.onPageStarted();
        }
    }

    @Override
    public void showCloseButton(boolean isShow) {
        super.showCloseButton(isShow);
        if (callback != null) {
            callback.onLoadingChanged(isShow);
        }
    }

    @Override
    public boolean canHandleUrl(Context context, String url) {
        // Without a host callback, this fragment never claims the URL.
        if (callback != null) {
            return callback.shouldOverrideUrl(context, url);
        }
        return false;
    }

    @Override
    public boolean isSupported(Context context, String url) {
        // Scheme support is likewise false when no host is attached.
        if (callback != null) {
            return callback.handleUrlScheme(context, url);
        }
        return false;
    }

    @Override
    public void onReceivedTitle2(final String title) {
        super.onReceivedTitle2(title);
        if (callback != null) {
            callback.onPageTitle(title);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WebViewCallback) {
            callback = (WebViewCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras;
        // On first creation the URL comes from the arguments; without arguments the method returns
        // early and both url and initData stay null.
        if (savedInstanceState == null) {
            extras = getArguments();
            if (extras != null) {
                url = extras.getString("EXTRA_KEY_URL", null);
            } else {
                return;
            }
        } else {
            extras = savedInstanceState;
            url = savedInstanceState.getString("EXTRA_KEY_URL");
        }
        // On recreation this reads the saved bundle, where onSaveInstanceState stores it with the
        // URL.
        initData = extras.getString("extra_key_init_h5_data", null);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * The URL and initData are saved.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_KEY_URL", url);
        outState.putString("extra_key_init_h5_data", initData);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation; the empty-URL check inside keeps a page that is already
        // loaded from loading again.
        releaseWebView();
    }

    public interface WebViewCallback {

        void onPageStarted();

        void onProgressChanged(int progress);

        void onShare(AdShareDataBean bean, WebViewBridge.StringCallback callback);

        void onPageTitle(String title);

        void onLoadingChanged(boolean loading);

        boolean shouldOverrideUrl(Context context, String url);

        void onPageFinished();

        boolean handleUrlScheme(Context context, String url);

    }
}

/*
 * Routes each navigation. mtcommand URLs go to the view's CommandHandler, and other URLs are first
 * offered to the listener's handleUri. Non-http URLs reach handleUriFallback only when
 * shouldOpenInWebView returns false. Page start, finish and error are passed to the listener, and
 * a finish first posts the view's init data.
 */
package com.renvozo.webview.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.callback.WebViewListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Hands script commands to the web view's command handler and page events to its WebViewListener.
 */
public class CommonWebViewClient extends WebViewClient {

    /**
     * When false, only http(s) pages load in the web view; other URLs go to the listener's
     * handleUriFallback.
     */
    protected boolean shouldOpenInWebView() {
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the view load the URL itself.
        if (!(view instanceof CommonWebView) || TextUtils.isEmpty(url)) {
            return false;
        }
        CommonWebView webView = (CommonWebView) view;
        // Command URLs never load as pages. Their data comes from the URI's "data" parameter.
        if (CommandProtocol.isCommand(url)) {
            webView.commandHandler.handleCommand(url, null);
            return true;
        }
        Uri uri = Uri.parse(url);
        WebViewListener listener = webView.getCommonWebViewListener();
        // Without a listener, every URL that is not a command loads in the view.
        if (listener == null) {
            return false;
        }
        if (listener.handleUri(webView, uri)) {
            return true;
        }
        // startsWith("http") also matches https. When shouldOpenInWebView returns false, "tel:123"
        // goes to handleUriFallback, but with true it loads in the view.
        if (shouldOpenInWebView() || url.startsWith("http")) {
            return false;
        }
        return listener.handleUriFallback(webView, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewListener listener = listenerOf(view);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof CommonWebView) {
            ((CommonWebView) view).sendInitData();
        }
        WebViewListener listener = listenerOf(view);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebViewListener listener = listenerOf(view);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Returns null for other web view types, so the callbacks above skip the listener.
     */
    private static WebViewListener listenerOf(WebView view) {
        return view instanceof CommonWebView ? ((CommonWebView) view).getCommonWebViewListener() : null;
    }
}

/*
 * Hooks a host supplies to a CommonWebView, covering URI handling with a separate fallback,
 * back-press interception, page start, finish and error events, and download starts.
 */
package com.renvozo.webview.callback;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface WebViewListener {
  boolean handleUri(CommonWebView webView,Uri uri);
  boolean handleUriFallback(CommonWebView webView,Uri uri);
  boolean onBackIntercepted(CommonWebView webView);
  void onPageStarted(WebView view, String url, Bitmap favicon);
  void onPageFinished(WebView view, String url);
  void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
  boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}

/*
 * Declares the operations a web page container asks of its hosting app: URL and scheme checks,
 * navigation and loading UI, opening windows, confirm dialogs, script evaluation and loading, file
 * choosing, image saving and event logging. Results that arrive later come back through the two
 * nested callback types, while the two evaluate methods return a string directly. Every method of
 * the outer interface takes a Context as its first argument.
 */
package com.renvozo.webview.callback;

import android.content.Context;

import com.renvozo.webview.mtscript.MTScriptRequest;
import com.renvozo.webview.mtscript.OpenWindowCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface WebViewBridge {
  /**
   * Two-outcome result used by showConfirmDialog.
   */
  interface ConfirmCallback {
    void onSuccess();
    void onFailure();
  }

  interface StringCallback {
    void onResult(String resp);
  }

  boolean canHandleUrl(Context context,String url);
  void setNavigationEnabled(Context context,boolean isNavigationEnabled);
  void setLoadingVisible(Context context,boolean visible);
  void openWindow(Context context,boolean regionOfWindow,String url,String bubblingEventName,OpenWindowCallback callback);
  void showConfirmDialog(Context context,String title,String msg,ConfirmCallback callback);
  String evaluateScriptWithParams(Context context,String code, HashMap<String, String> params,HashMap<String, String> headers, MTScriptRequest request);
  String evaluateScript(Context context,String code, HashMap<String, String> params, MTScriptRequest request);
  void loadScript(Context context, WebView webView,String scriptName);
  void showFileChooser(Context context, String acceptType, String capture, int requestCode, StringCallback callback);
  void saveImage(Context context, String url, String name, String imageType, String defCharacter, StringCallback callback);
  boolean isSchemeSupported(Context context, String scheme);
  void logEvent(Context context, String eventId, HashMap<String, String> params);
}

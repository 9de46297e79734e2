package com.renvozo.webview.callback;

import android.content.Context;

import com.renvozo.webview.mtscript.OpenWindowCallback;
import com.renvozo.webview.mtscript.ScriptCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface WebViewBridge {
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
  void openUrl(Context context,String url,HashMap<String, String> params);
  void showConfirmDialog(Context context,String title,String msg,ConfirmCallback callback);
  String evaluateScriptWithParams(Context context,String code, HashMap<String, String> params,HashMap<String, String> headers, ScriptCallback callback);
  String evaluateScript(Context context,String code, HashMap<String, String> params, ScriptCallback callback);
  void loadScript(Context context, WebView webView,String scriptName);
  void showFileChooser(Context context, String acceptType, String capture, int requestCode, StringCallback callback);
  void saveImage(Context context, String url, String name, String imageType, String defCharacter, StringCallback callback);
  boolean isSchemeSupported(Context context, String scheme);
}

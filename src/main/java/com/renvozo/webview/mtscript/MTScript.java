package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.ThreadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command a page sends as mtcommand://name?handler=id (by navigation or prompt, with its data in
 * the prompt's default value or the "data" parameter). Answers go back to the page's script as
 * MTJs.postMessage({"handler": id, "data": ...}).
 */
public abstract class MTScript {
    protected final Activity activity;
    protected final CommonWebView webView;
    protected final String handler;
    protected final String data;

    protected MTScript(Activity activity, CommonWebView webView, Uri uri, String data) {
        this.activity = activity;
        this.webView = webView;
        this.handler = uri.getQueryParameter("handler");
        this.data = data != null ? data : uri.getQueryParameter("data");
    }

    public abstract void execute();

    public static void postMessage(final CommonWebView webView, String handler, Object data) {
        if (webView == null) {
            return;
        }
        final JSONObject message = new JSONObject();
        try {
            message.put("handler", TextUtils.isEmpty(handler) ? "" : handler);
            message.put("data", data);
        } catch (JSONException e) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("MTJs.postMessage(" + message + ")", null);
            }
        });
    }

    /**
     * Answers {"path": path} to the page that waits under handler.
     */
    static void sendPath(CommonWebView webView, String handler, String path) {
        try {
            postMessage(webView, handler, new JSONObject().put("path", path));
        } catch (JSONException e) {
            // a string key and value always fit
        }
    }
}

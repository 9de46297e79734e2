package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.core.CommonWebView;

/**
 * "openAlbum": the app picks the photo when its bridge claims the command (isSchemeSupported with
 * the command's data); else the system picker does (request 681). The path goes back to the page.
 */
public class MTCommandOpenAlbumScript extends MTScript {
    private static String pendingHandler;

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri, String data) {
        super(activity, webView, uri, data);
    }

    @Override
    public void execute() {
        pendingHandler = handler;
        WebViewBridge bridge = webView.getMTCommandScriptListener();
        if (bridge != null && bridge.isSchemeSupported(activity, data)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 681);
    }

    public static void sendImagePath(CommonWebView webView, String path) {
        sendPath(webView, pendingHandler, path);
    }

    public static void onAlbumResult(CommonWebView webView, Uri uri) {
        sendImagePath(webView, uri != null ? uri.toString() : null);
    }
}

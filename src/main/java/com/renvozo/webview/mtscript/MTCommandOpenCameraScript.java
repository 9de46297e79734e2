/*
 * execute records the page's handler in a static field, then either lets the bridge claim the
 * command or starts the system camera. The camera gets a FileProvider URI for a new file in
 * Pictures. onCameraResult later posts {"path": ...} to the recorded handler. Because the state is
 * static, only the latest openCamera request gets an answer.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvozo.webview.callback.WebViewBridge;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.CameraFileUtils;

import java.io.File;

/**
 * "openCamera": the app takes the photo when its bridge claims the command (canHandleUrl with the
 * command's data); else the system camera writes it (request 680). The path goes back to the page.
 */
public class MTCommandOpenCameraScript extends MTScript {
    /**
     * A later openCamera, from this or any other view, overwrites it.
     */
    private static String pendingHandler;
    /**
     * Sent back when the result carries no Uri.
     */
    private static String cameraImagePath;

    public MTCommandOpenCameraScript(Activity activity, CommonWebView webView, Uri uri, String data) {
        super(activity, webView, uri, data);
    }

    @Override
    public void execute() {
        pendingHandler = handler;
        WebViewBridge bridge = webView.getMTCommandScriptListener();
        // A bridge that returns true takes the command, and then sendImagePath is the way to
        // answer the page.
        if (bridge != null && bridge.canHandleUrl(activity, data)) {
            return;
        }
        cameraImagePath = CameraFileUtils.createImagePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The write grant lets the camera app write the photo through the content URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileUtils.getUriForFile(webView, new File(cameraImagePath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 680);
    }

    public static void sendImagePath(CommonWebView webView, String path) {
        sendPath(webView, pendingHandler, path);
    }

    public static void onCameraResult(CommonWebView webView, Uri uri) {
        // With a null uri the page gets {"path": cameraImagePath}, the absolute WebCamera_ file
        // path.
        sendImagePath(webView, uri != null ? uri.toString() : cameraImagePath);
    }
}

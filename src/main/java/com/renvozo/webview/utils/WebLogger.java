/*
 * Wraps android.util.Log. Debug and info lines check CommonWebView's write-log flag on each call,
 * while warnings and errors always log. Toasts and media scans use CommonWebView's stored
 * application context and do nothing before a view has been built.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.webview.core.CommonWebView;

import java.io.File;

/**
 * Log output of the web view library; debug and info lines only when CommonWebView.setWriteLog is on.
 */
public class WebLogger {
    /**
     * Tag used by the log overloads that take no tag.
     */
    private static final String TAG = "CommonWebView";

    public static void d(String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * warn, e and error ignore the write-log flag.
     */
    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Tells the media scanner about a saved file so that the gallery shows it.
     */
    public static void scanMediaFile(String path) {
        Context context = CommonWebView.getApplicationContext();
        if (context != null) {
            // Asks the media scanner to index the file so that the gallery lists it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }

    public static void showToast(final String msg) {
        final Context context = CommonWebView.getApplicationContext();
        if (context == null) {
            return;
        }
        // Toasts must be shown on the main thread, and callers such as the download and save code
        // may run elsewhere.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

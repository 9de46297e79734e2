/*
 * Enqueues a URL with the system DownloadManager into the public Downloads folder and toasts when
 * it starts or fails. It uses CommonWebView's stored application context and returns silently when
 * no view has been built.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebLogger;

/**
 * Downloads a file that a page offers through the system DownloadManager into Downloads.
 */
public class DownloadHelper {

    public static void startDownload(String url) {
        Context context = CommonWebView.getApplicationContext();
        if (context == null) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name is guessed from the URL alone, so ".../files/report.pdf?x=1" becomes
            // "report.pdf".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            WebLogger.showToast(context.getString(R.string.meitu_webview_start_download));
        } catch (Exception e) {
            WebLogger.warn("DownloadHelper", "download failed: " + e);
            WebLogger.showToast(context.getString(R.string.meitu_webview_download_failed));
        }
    }
}

package com.renvozo.webview.mtscript;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebLogger;

/**
 * Prompt "MTJs:saveToClient": the page hands a base64 picture to keep in the gallery.
 */
public class SaveToClientScript {

    public static void saveToClient(String base64) {
        String path = MTCommandImageBase64SaveScript.saveImage(base64);
        if (path != null) {
            WebLogger.showToast(CommonWebView.getApplicationContext().getString(R.string.meitu_webview_pic_save_at, path));
        }
    }
}

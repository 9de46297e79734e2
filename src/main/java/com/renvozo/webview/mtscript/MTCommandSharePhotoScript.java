package com.renvozo.webview.mtscript;

/**
 * Prompt "MTJs:saveShareImage": the page hands the base64 picture it shares, kept in the gallery.
 */
public class MTCommandSharePhotoScript {

    public static void saveShareImage(String base64) {
        MTCommandImageBase64SaveScript.saveImage(base64);
    }
}

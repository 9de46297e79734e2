/*
 * Decodes base64 text to a bitmap, re-encodes it as JPEG in DCIM/Camera, and tells the media
 * scanner about the file. Returns the path, or null on any failure. The method is static and
 * synchronized, so concurrent saves run one at a time.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.webview.utils.ImageSavePathUtils;
import com.renvozo.webview.utils.WebLogger;

import java.io.FileOutputStream;

/**
 * Saves a page's base64 picture into the gallery; saves run one at a time (locked on this class).
 */
public class MTCommandImageBase64SaveScript {

    public static synchronized String saveImage(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Everything after the first comma is decoded. "data:image/png;base64,XXXX" and bare
            // base64 both work, since indexOf gives -1 and substring(0) keeps the whole string.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Decoding yields null when the bytes are not an image that BitmapFactory can read.
            if (bitmap == null) {
                return null;
            }
            String path = ImageSavePathUtils.createSavePath();
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Always JPEG at quality 100, whatever the source format. Transparent areas
                // therefore lose their alpha.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return null;
                }
            }
            WebLogger.scanMediaFile(path);
            return path;
        } catch (Exception e) {
            WebLogger.warn("MTCommandImageBase64SaveScript", "save image failed: " + e);
            return null;
        }
    }
}

/*
 * Base for watermark helpers; it keeps a kind and a file name. It maps a watermark name to its
 * show path and loads a bitmap by path, choosing the loader from the path's prefix.
 */
package com.renvozo.oxygen.selfie.helper.watermark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvozo.oxygen.OxygenApplication;

public abstract class WatermarkHelper {
    public WatermarkHelper(int kind, String fileName) {
        this.kind = kind;
        this.fileName = fileName;
    }
    protected int kind;
    protected String fileName;
    /**
     * For example, "wm0001_en" maps to "selfie/watermark/static/show/wm0001_en.png".
     */
    public String getWatermarkPath(String watermark) {
        return "selfie/watermark/static/show/" + watermark + ".png";
    }


    /**
     * Paths with the built-in watermark prefix go through BitmapUtils.loadBitmap with the
     * application context. Any other path is decoded from the file system, and decodeFile returns
     * null when it cannot decode the file.
     */
    public Bitmap loadWatermarkBitmap(String path) {
        if (WatermarkManager.isWatermarkPath(path)) {
            return com.renvozo.library.util.bitmap.BitmapUtils.loadBitmap(OxygenApplication.getApplication(), path);
        }
        return BitmapFactory.decodeFile(path);
    }
}

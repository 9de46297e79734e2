/*
 * Static entry point for watermark names and paths. It picks a name from the language code, builds
 * show and attach paths, and loads the locale watermark through a single PlainWatermarkHelper.
 * findHelper returns that same helper for every name.
 */
package com.renvozo.oxygen.selfie.helper.watermark;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;

import java.util.ArrayList;
import java.util.List;

public class WatermarkManager {
    public static final Object lock = new Object();
    public static String currentName = "";
    public static final String[] defaultNames = new String[] { "wm0001" };
    private static boolean initialized = false;
    private static boolean loaded = false;
    public static List<Object> cache = new ArrayList<>();
    /**
     * Only "zh" selects wm0001_cn. Every other code, including "en" and "tw", selects wm0001_en.
     */
    public static String getWatermarkNameForLocale() {
        switch(LanguageTagUtils.getLanguageCode()) {
            case "zh":
                return "wm0001_cn";
            case "en":
                return "wm0001_en";
            case "tw":
                return "wm0001_en";
            default:
                return "wm0001_en";
        }
    }

    public static String getAttachPath(String watermark) {
        return "selfie/watermark/static/attach/" + watermark + ".png";
    }

    /**
     * Created when the class is initialized, with kind 1 and the storage watermark directory, and
     * shared by all lookups.
     */
    private static final PlainWatermarkHelper defaultHelper = new PlainWatermarkHelper(1, StoragePaths.getWatermarkDirectory());
    public static Bitmap loadWatermark() {
        // The show path starts with the built-in prefix, so isWatermarkPath is true and the helper
        // loads it through BitmapUtils rather than decodeFile.
        return defaultHelper.loadWatermarkBitmap(getShowPath(getWatermarkNameForLocale()));
    }

    public static String getShowPath(String watermark) {
        WatermarkHelper helper = findHelper(watermark);
        if (helper != null) {
            return helper.getWatermarkPath(watermark);
        }
        return "selfie/watermark/static/show/" + watermark + ".png";
    }

    public static WatermarkHelper findHelper(String wm) {
        return defaultHelper;
    }

    public static boolean isWatermarkPath(String location) {
        // A null or empty location gives false; otherwise only the built-in prefix counts.
        if (!TextUtils.isEmpty(location)) {
            return location.startsWith("selfie/watermark/static/");
        } else {
            return false;
        }
    }
}

package com.renvozo.library.util.bitmap;

import android.graphics.BitmapFactory;

/**
 * Size of an image file, read from its header.
 */
public class ImageSizeUtils {

    /** {width, height}; {-1, -1} when the file can't be decoded. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}

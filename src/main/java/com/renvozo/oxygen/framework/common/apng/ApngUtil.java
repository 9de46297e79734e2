/*
 * Helpers for decoding an APNG stream into a Drawable through ApngDrawableHandler, and for turning
 * japng ARGB bitmaps into Android bitmaps.
 */
package com.renvozo.oxygen.framework.common.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888Processor;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.reader.DefaultPngChunkReader;
import net.ellerton.japng.reader.PngReadHelper;

/**
 * Apng工具
 */
public class ApngUtil {
    /**
     * The pixel array is read from offset 0 with a stride equal to imageRGBA8.width, so rows must be
     * packed with no padding between them.
     */
    public static Bitmap toBitmap(Argb8888Bitmap imageRGBA8) {
        int stride = imageRGBA8.width;
        Bitmap gb = Bitmap.createBitmap(imageRGBA8.getPixelArray(),
                0,
                stride,
                imageRGBA8.width,
                imageRGBA8.height,
                Bitmap.Config.ARGB_8888);
        return gb;
    }

    public static Drawable decodeDrawable(Context context, InputStream inputStream) throws PngException {
        // The handler is wrapped in an Argb8888Processor. The cast below relies on the read result
        // being the handler's getResult value: an AnimationDrawable for animated images, or the
        // static drawable otherwise.
        Argb8888Processor superHandler = new Argb8888Processor(new ApngDrawableHandler(context));
        Drawable result = (Drawable) PngReadHelper.read(inputStream, new DefaultPngChunkReader(superHandler));
        return result;
    }
}

package com.renvozo.oxygen.core;

import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for the skin and body segmentation engine of the selfie effects (native, not
 * bundled): where the engine makes a mask of an image, this hands back the image it got.
 */
public class BitmapConverter {

    /**
     * A copy of the image, in place of its skin mask; null for a missing image.
     */
    public static NativeBitmap convert(NativeBitmap bitmap) {
        return bitmap == null ? null : bitmap.copy();
    }

    /**
     * The image's RGBA pixels, four bytes a pixel, in place of its body mask.
     */
    public static ByteBuffer toBuffer(NativeBitmap bitmap, boolean direct) {
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteBuffer buffer = direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }
}

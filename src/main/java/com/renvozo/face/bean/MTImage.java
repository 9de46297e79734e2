/*
 * Wraps a native image object built from pixel data plus width, height, orientation, stride and
 * pixel format. Each create factory records those values in Java fields, keeps a reference to the
 * source it was given (byte array, buffer or raw pointer) and stores the handle returned by the
 * matching native constructor. The getters report only the Java-side copies. release() frees the
 * native object and zeroes the handle, and finalize() calls release() regardless, so it may run
 * twice, the second time with a zero handle.
 */
package com.renvozo.face.bean;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Keep
public class MTImage {

    /**
     * Each constant carries the integer code that format() hands to the native constructors; here
     * the codes also follow declaration order, from 0 for GRAY to 5 for BGRA.
     */
    public enum PixelFormat {
        GRAY(0), RGBA(1), NV12(2), NV21(3), I420(4), BGRA(5);

        private int format;
        PixelFormat(int format) {
            this.format = format;
        }

        public int format() {
            return format;
        }
    }

    /**
     * Only the source matching the factory used is set; the other two stay null or 0.
     */
    private byte[] mImageBytes;
    private long mImageBytePointer;
    private ByteBuffer mImageByteBuffer;

    private int mWidth;
    private int mHeight;

    private int mOrientation;
    private int mStride;
    private PixelFormat mPixelFormat;//IMG_FORMAT_GRAY 0, IMG_FORMAT_RGBA 1, IMG_FORMAT_NV12 2 ,IMG_FORMAT_NV21 3

    /**
     * Native image handle; 0 until a factory assigns it and again after release().
     */
    private long mNativeInstance = 0;

    private MTImage(){

    }

    public static MTImage cloneMTImage(MTImage mtImage) {
        MTImage image = new MTImage();
        image.setWidth(mtImage.getWidth());
        image.setHeight(mtImage.getHeight());
        image.setOrientation(mtImage.getOrientation());
        image.setStride(mtImage.getStride());
        image.setPixelFormat(mtImage.getPixelFormat());
        // Only metadata and a new native handle are taken over; the source byte array, buffer and
        // pointer stay unset on the copy.
        image.mNativeInstance = nativeCloneMTImage(mtImage.mNativeInstance);

        return image;
    }

    public static MTImage createImageFromFormatByteArray(int width, int height, byte[] bytes ,PixelFormat format,
                                                         int orientation, int stride) {
        MTImage image = new MTImage();
        image.mImageBytes =  bytes;
        image.setWidth(width);
        image.setHeight(height);
        image.setOrientation(orientation);
        image.setStride(stride);
        image.setPixelFormat(format);
        image.mNativeInstance = nativeCreateMTImageFromFormatByteArray(width, height, bytes, format.format(),
                orientation, stride);

        return image;
    }

    public static MTImage createImageFromFormatByteBuffer(int width, int height, ByteBuffer byteBuffer, PixelFormat format,
                                                          int orientation, int stride) {
        MTImage image = new MTImage();
        image.mImageByteBuffer = byteBuffer;
        image.setWidth(width);
        image.setHeight(height);
        image.setOrientation(orientation);
        image.setStride(stride);
        image.setPixelFormat(format);
        // A direct buffer is passed as is; a heap buffer goes through its backing array via
        // array(), which throws for a read-only buffer or one without an accessible array.
        if (byteBuffer.isDirect()) {
            image.mNativeInstance = nativeCreateMTImageFromFormatByteDirectBuffer(width, height, byteBuffer, format.format(), orientation, stride);
        } else{
            image.mNativeInstance = nativeCreateMTImageFromFormatByteArray(width, height, byteBuffer.array(), format.format(), orientation, stride);
        }

        return image;
    }

    public static MTImage createImageFromFormatBytePointer(int width, int height, long pointer, PixelFormat format,
                                                           int orientation, int stride) {
        MTImage image = new MTImage();
        image.mImageBytePointer =  pointer;
        image.setWidth(width);
        image.setHeight(height);
        image.setOrientation(orientation);
        image.setStride(stride);
        image.setPixelFormat(format);
        image.mNativeInstance = nativeCreateMTImageFromFormatBytePointer(width, height, pointer, format.format(),
                orientation, stride);

        return image;
    }

    /**
     * Returns null for a null or recycled bitmap. Pixels are handed over as RGBA with orientation
     * 1, whatever the source. The stride is the row byte count, e.g. 400 for a 100-pixel-wide
     * ARGB_8888 row.
     */
    public static MTImage createImageFromBitmap(Bitmap bitmap) {
        MTImage newImage = null;

        if (bitmap != null && !bitmap.isRecycled()) {
            // A bitmap whose getConfig() is null is not converted and is read in whatever layout
            // it has.
            if (bitmap.getConfig() != null
                    && !Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // getByteCount() is row bytes times height, e.g. 400 × 50 = 20000 bytes for a 100 by
            // 50 ARGB_8888 bitmap, enough for copyPixelsToBuffer to fill.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int stride = bitmap.getRowBytes();
            newImage = createImageFromFormatByteBuffer(width, height, buffer, PixelFormat.RGBA, 1, stride);
        }

        return newImage;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getNativeInstance() {
        return mNativeInstance;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public PixelFormat getPixelFormat() {
        return mPixelFormat;
    }

    public int getStride() {
        return mStride;
    }

    public int getWidth() {
        return mWidth;
    }

    public void release() {
        // The handle is released before being zeroed, so any later call, including the one from
        // finalize(), passes 0.
        nativeRelease(mNativeInstance);
        mNativeInstance = 0;

        // clear() only resets the buffer's position and limit; dropping the reference lets the
        // buffer be collected once nothing else holds it.
        if (mImageByteBuffer != null) {
            ((Buffer) mImageByteBuffer).clear();
            mImageByteBuffer = null;
        }
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public void setPixelFormat(PixelFormat pixelFormat) {
        this.mPixelFormat = pixelFormat;
    }

    public void setStride(int stride) {
        this.mStride = stride;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * Each native factory returns the handle stored in mNativeInstance; format arrives as
     * PixelFormat.format(), not as the enum.
     */
    private static native long nativeCloneMTImage(long mNativeInstance);
    private static native long nativeCreateMTImageFromFormatByteArray(int width, int height, byte[] bytes, int format, int orientation, int stride);
    private static native long nativeCreateMTImageFromFormatByteDirectBuffer(int width, int height, ByteBuffer bytes, int format, int orientation, int stride);
    private static native long nativeCreateMTImageFromFormatBytePointer(int width, int height, long imageData, int format, int orientation, int stride);
    private static native void nativeRelease(long nativeInstance);
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Any failure from release() is swallowed so finalization goes on.
        try {
            release();
        } catch (Throwable localThrowable1){
        }
    }
}

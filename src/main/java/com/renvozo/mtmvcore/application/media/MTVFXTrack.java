/*
 * Wraps a native track handle, mNativeContext inherited from MTITrack, so Java code can create,
 * clone, save, configure and query it. The factory methods and clone() turn a zero native handle
 * into null instead of a wrapper. Each public accessor forwards mNativeContext to a matching
 * private native method with no Java-side state. dispose() frees the native side and zeroes the
 * handle, so any call made after it passes 0L to native code.
 */
package com.renvozo.mtmvcore.application.media;

import android.graphics.Bitmap;

import com.renvozo.media.mtmvcore.MTITrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MTVFXTrack extends MTITrack {

    public MTVFXTrack(long nativeContext) {
        super(nativeContext);
    }

    /**
     * Returns null for a zero handle, so a native lookup result can be wrapped without a separate
     * check.
     */
    public static MTVFXTrack create(long nativeTrack) {
        return nativeTrack == 0L ? null : new MTVFXTrack(nativeTrack);
    }

    public static MTVFXTrack create(String configDirPath, long startTimeUs, long endTimeUs) {
        // A null path returns null before any native call is made.
        if (configDirPath == null) {
            return null;
        }

        long nativeContext = nativeCreate(configDirPath, startTimeUs, endTimeUs);
        return nativeContext == 0L ? null : new MTVFXTrack(nativeContext);
    }

    private static native long nativeCreate(String configDirPath, long startTime, long endTime);

    @Override
    public MTVFXTrack clone() {
        // Produces a separate native copy inside a new wrapper; a zero result from native code
        // yields null.
        long nativeContent = nativeClone(mNativeContext);
        return nativeContent == 0 ? null : new MTVFXTrack(nativeContent);
    }

    private native long nativeClone(long nativeContext);

    public void dispose() {
        nativeDispose(mNativeContext);
        // Clearing the field after the native call stops the freed handle from being reused; later
        // calls pass 0L.
        mNativeContext = 0L;
    }

    private native void nativeDispose(long nativeContext);

    private native boolean nativeSaveToFile(long nativeContext, String dstDirPath);

    private native void nativeSetFontDir(long nativeContext, String fontDir);

    private native String nativeGetConfigDirPath(long nativeContext);

    private native void nativeSetConfigDirPath(long nativeContext, String configDirPath);

    private native void nativeSetTextDelegate(long nativeContext, String textDelegateKey, String text);

    private native void nativeSetTextDelegate(long nativeContext, String textDelegateKey, int layerIndex);

    private native void nativeSetImageDelegate(long nativeContext, String imageDelegateKey, int layerIndex);

    private native void nativeSetCurrentText(long nativeContext, String text);

    private native int nativeGetSupportTextNum(long nativeContext);

    private native float nativeGetTextWidth(long nativeContext);

    private native float nativeGetTextHeight(long nativeContext);

    private native int nativeGetSupportImageNum(long nativeContext);

    private native float nativeGetTextCenterX(long nativeContext);

    private native float nativeGetTextCenterY(long nativeContext);

    private native float nativeGetMemorySize(long nativeContext);

    public boolean saveToFile(String dstDirPath) {
        return nativeSaveToFile(mNativeContext, dstDirPath);
    }

    public void setFontDir(String fontDir) {
        nativeSetFontDir(mNativeContext, fontDir);
    }

    public String getConfigDirPath() {
        return nativeGetConfigDirPath(mNativeContext);
    }

    public void setConfigDirPath(String configDirPath) {
        // Null is ignored, leaving the current native config path unchanged.
        if (configDirPath == null) {
            return;
        }
        nativeSetConfigDirPath(mNativeContext, configDirPath);
    }

    public void setTextDelegate(String textDelegateKey, String text) {
        nativeSetTextDelegate(mNativeContext, textDelegateKey, text);
    }

    /**
     * This overload binds the key to a layer index instead of literal text; both overloads go to
     * the same native name with different argument types.
     */
    public void setTextDelegate(String textDelegateKey, int layerIndex) {
        nativeSetTextDelegate(mNativeContext, textDelegateKey, layerIndex);
    }

    public void setImageDelegate(String imageDelegateKey, int layerIndex) {
        nativeSetImageDelegate(mNativeContext, imageDelegateKey, layerIndex);
    }

    public void setCurrentText(String text) {
        nativeSetCurrentText(mNativeContext, text);
    }

    public int getSupportTextNum() {
        return nativeGetSupportTextNum(mNativeContext);
    }

    public float getTextWidth() {
        return nativeGetTextWidth(mNativeContext);
    }

    public float getTextHeight() {
        return nativeGetTextHeight(mNativeContext);
    }

    public int getSupportImageNum() {
        return nativeGetSupportImageNum(mNativeContext);
    }

    public float getTextCenterX() {
        return nativeGetTextCenterX(mNativeContext);
    }

    public float getTextCenterY() {
        return nativeGetTextCenterY(mNativeContext);
    }

    public float getMemorySize() {
        return nativeGetMemorySize(mNativeContext);
    }

    private native boolean nativeGetImageAtPosition(long nativeContext, ByteBuffer buffer, int width, int height, int stride, long position);

    public Bitmap getImageAtPosition(long timeMs) {
        // Size comes from the MTITrack getWidth()/getHeight() values, truncated to int.
        int width = (int) getWidth();
        int height = (int) getHeight();
        // The method returns early only when both dimensions are zero.
        if (width == 0 && height == 0) {
            return null;
        }

        // Uses four bytes per pixel to match ARGB_8888. For example, a 320x180 track needs
        // 320*180*4 = 230400 bytes. A direct buffer's memory can be reached from native code.
        ByteBuffer buffer = ByteBuffer
                .allocateDirect(width * height * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The 4 passed as stride equals the bytes per pixel allocated above. A bitmap is built
        // only when native code reports success; otherwise the method returns null.
        if (nativeGetImageAtPosition(mNativeContext, buffer, width, height, 4, timeMs)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's current position, so rewinding makes it
            // start at the first pixel.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            buffer.clear();

            return bitmap;
        }

        return null;
    }
}

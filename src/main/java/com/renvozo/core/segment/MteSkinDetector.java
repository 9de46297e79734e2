/*
 * Skin segmentation wrapper whose constructor builds a native object from one model file and sets
 * isInit. The three detect overloads send a Java Bitmap or NativeBitmap handles to native code.
 * They return a mask Bitmap or, in the two-argument form, a success flag. MteHairDetector inherits
 * all of this behaviour.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvozo.core.types.NativeBitmap;

/**
 * 皮肤分割
 */
public class MteSkinDetector extends MteSegmentNativeBaseClass{
    public long mNativeInstance;
    public boolean isInit = false;

    public MteSkinDetector(final String model_file){
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate(model_file);
            }
        });
        isInit = true;
    }

    public Bitmap detect(Bitmap bitmap) {
        return isInit?nativeSkinDetect(this.mNativeInstance,bitmap):null;
    }

    public Bitmap detect(NativeBitmap bitmap) {
        // A null NativeBitmap is sent as handle 0 instead of being rejected on the Java side.
        return isInit?nativeBitmapSkinDetect(this.mNativeInstance, null != bitmap ? bitmap.nativeInstance() : 0):null;
    }
    public boolean detect(NativeBitmap bitmap, NativeBitmap maskbitmap) {
        // The source handle comes before the output mask handle here, the opposite order from the
        // body detectors' mask calls.
        return isInit?nativeGetBitmapSkinDetect(this.mNativeInstance, null != bitmap ? bitmap.nativeInstance() : 0, null != maskbitmap ? maskbitmap.nativeInstance() : 0):false;
    }

    @Override
    protected void finalize() throws Throwable{
        try {
            Log.e("lier", "java finalize render obj address="+mNativeInstance);
            // super.finalize still runs in the finally block if finalizer throws.
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }
    /**
     * 创建皮肤分割算法
     */
    private static native long nativeCreate(String modelFile);
    private static native void finalizer(long nativePtr);
    private static native Bitmap nativeSkinDetect(long nativeHandle, Bitmap bitmap);
    private static native Bitmap nativeBitmapSkinDetect(long nativePtr, long bitmapPtr);
    private static native boolean nativeGetBitmapSkinDetect(long nativePtr, long bitmapPtr, long outputBitmapPtr);
}

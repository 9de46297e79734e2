/*
 * CPU body-segmentation wrapper whose constructor builds a native object from a single detection
 * path. Each detect method forwards that handle with either a Java Bitmap or NativeBitmap handles.
 * It returns a result Bitmap or, when a mask target is given, a success flag. Unlike
 * MteBodyDetector it takes no face data and reports no region. The native object is freed from
 * finalize.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvozo.core.types.NativeBitmap;

public class MteBodyDetectorCPU extends MteSegmentNativeBaseClass{
    public long mNativeInstance;
    public boolean isInit = false;

    public MteBodyDetectorCPU(
            final String detectPath){
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate(detectPath);
            }
        });
        isInit = true;
    }

    public Bitmap detect(Bitmap bitmap){
        if(!isInit)
            return null;
        // Unlike the NativeBitmap overloads, a null bitmap is not converted here and goes to
        // native code as is.
        return MteBodyDetectorCPU.nativeBodyDetect(this.mNativeInstance, bitmap);
    }
    public Bitmap detect_nativeBitmap(NativeBitmap bitmap){
        if(!isInit)
            return null;
        return MteBodyDetectorCPU.nativeBitmapBodyDetect(this.mNativeInstance, null != bitmap ? bitmap.nativeInstance() : 0);
    }
    public boolean detect_nativeBitmap(NativeBitmap bitmap, NativeBitmap maskbitmap){
        if(!isInit)
            return false;
        // The output mask handle comes before the source handle; null NativeBitmaps become 0.
        return MteBodyDetectorCPU.nativeGetBitmapBodyDetect(this.mNativeInstance,null != maskbitmap ? maskbitmap.nativeInstance() : 0, null != bitmap ? bitmap.nativeInstance() : 0);
    }

    @Override
    protected void finalize() throws Throwable{
        try {
            Log.e("lier", "java finalize render obj address="+mNativeInstance);
            finalizer(mNativeInstance);
        } finally {
            super.finalize();
        }
    }
    /**
     * 创建人像分割算法
     */
    private static native long nativeCreate(String detectPath);
    private static native void finalizer(long nativePtr);
    private static native Bitmap nativeBodyDetect(long nativePtr, Bitmap bitmap);
    private static native Bitmap nativeBitmapBodyDetect(long nativePtr, long bitmapPtr);
    private static native boolean nativeGetBitmapBodyDetect(long nativePtr, long outputBitmapPtr, long bitmapPtr);
}

/*
 * Wraps a native glasses detector behind a handle held in mNativeInstance. The constructor creates
 * the native object, and loadModel must succeed before either detect overload reaches native code;
 * until then they return false. Each detect call passes the image and the two caller-supplied
 * float arrays to native code. release frees the handle, whether it is called directly or from
 * finalize.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

public class MtePhotoGlassesClassifier {
    /**
     * Zero means there is no native object; release resets it to zero, so a second release frees
     * nothing.
     */
    public long    mNativeInstance = 0;
    /**
     * Set only by loadModel, so a failed load turns it back to false and disables detection again.
     */
    public boolean isInit          = false;

    public MtePhotoGlassesClassifier() {
        MteSegmentNativeBaseClass.trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try
        {
            // A handle that was never released is still freed when the object is collected;
            // super.finalize runs even if release throws.
            release();
        }
        finally
        {
            super.finalize();
        }
    }
    
    public boolean glassesDetect_native(Bitmap srcBitmap, float[] registration_image_point, float[] featurePoint) {
        return isInit ? nativeGlassesDetect_bitmap(mNativeInstance, srcBitmap, registration_image_point, featurePoint) : false;
    }

    public boolean glassesDetect_native(NativeBitmap srcBitmap, float[] registration_image_point, float[] featurePoint) {
        // A null NativeBitmap is passed to native code as handle 0.
        return isInit ? nativeGlassesDetect(mNativeInstance, srcBitmap != null ?srcBitmap.nativeInstance() : 0, registration_image_point, featurePoint) : false;
    }

    public boolean loadModel(String faceDetectModelPath) {
        isInit = nativeLoadModel(mNativeInstance, faceDetectModelPath);
        return isInit;
    }

    public void release() {
        if (mNativeInstance != 0) {
            finalizer(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native boolean nativeLoadModel(long mNativeInstance, String modelWeightPath);

    private static native boolean nativeGlassesDetect(long mNativeInstance, long mNativeSrcBitMap, float[] registration_image_point, float[] feature_point);

    private static native boolean nativeGlassesDetect_bitmap(long mNativeInstance, Bitmap mNativeSrcBitMap, float[] registration_image_point, float[] feature_point);

    private static native long nativeCreate();

    private static native void finalizer(long mNativeInstance);
}

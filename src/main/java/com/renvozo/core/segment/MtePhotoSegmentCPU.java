/*
 * Wraps a native CPU segmentation model behind the handle in mNativeInstance and pairs it with a
 * Config whose median-filter flag is sent on every detect call. The constructor creates the native
 * object and supplies a default Config when none is given. loadModel then sets isInit, and the
 * instance-based detect methods return null or false until a model has loaded. Results come back
 * as a Bitmap, as a byte array for a given width and height, or as a boolean when native code
 * fills a caller's mask. release frees the handle, and finalize calls it as a fallback.
 */
package com.renvozo.core.segment;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

public class MtePhotoSegmentCPU {
    public static class Config {
        public boolean bNeedMedianFiltering;            // 是否需要中值滤波,默认为false
    }

    public long mNativeInstance = 0;
    public boolean isInit = false;
    /**
     * Never null after construction, because a null config passed in is replaced with a new one.
     * Detect calls can therefore read bNeedMedianFiltering without a check.
     */
    private Config mConfig;

    public MtePhotoSegmentCPU() {
        this(null);
    }

    public MtePhotoSegmentCPU(final Config config) {
        MteSegmentNativeBaseClass.trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                mNativeInstance = nativeCreate();
                mConfig = config;
                if (mConfig == null) {
                    mConfig = new Config();
                }
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Returns the same Config object this instance uses, so setting its flag changes later detect
     * calls.
     */
    public Config getConfig() {
        return mConfig;
    }

    public boolean loadModel(String modelPath) {
        // A failed load sets isInit to false, which turns every instance-based detect into a null
        // or false return.
        isInit = nativeLoadModel(mNativeInstance, modelPath);
        return isInit;
    }

    public Bitmap detect(Bitmap bitmap) {
        return isInit ? nativeDetect(mNativeInstance, bitmap, mConfig.bNeedMedianFiltering) : null;
    }

    public Bitmap detect_nativeBitmap(NativeBitmap bitmap) {
        // A null NativeBitmap is passed as handle 0.
        return isInit ? nativeBitmapDetect(mNativeInstance, bitmap != null ? bitmap.nativeInstance() : 0, mConfig.bNeedMedianFiltering) : null;
    }
    
    @Deprecated
    public boolean detect_nativeBitmap(NativeBitmap srcRgba, NativeBitmap dstMask) {
        
        boolean isSuccess = false;
        // isSuccess is false until isInit, then takes the boolean returned by
        // nativeGetBitmapDetect.
        if (isInit) {
            isSuccess = nativeGetBitmapDetect(mNativeInstance, 
                    dstMask != null ? dstMask.nativeInstance() : 0, 
                            srcRgba != null ? srcRgba.nativeInstance() : 0, mConfig.bNeedMedianFiltering);
        }
        return isSuccess;
    }

    public byte[] detect_nativeBitmapWithSize(Bitmap bitmap, int with, int height) {
        // with and height go to native code unchanged, together with the filter flag.
        return isInit ? nativeDetectWithSize(mNativeInstance, bitmap, with, height, mConfig.bNeedMedianFiltering) : null;

    }

    public byte[] detect_nativeBitmapWithSize(NativeBitmap bitmap, int with, int height) {
        return isInit ? nativeDetectWithSize_nativeBitmap(mNativeInstance, bitmap != null ? bitmap.nativeInstance() : 0, with, height, mConfig.bNeedMedianFiltering) : null;
    }

    /**
     * Unlike the other detect methods, this one skips the isInit check and never uses
     * mNativeInstance. It hands modelPath and inputNames to a static native call instead, so it
     * runs even before loadModel.
     */
    public byte[] detect_nativeDetectBitmapByGPUMode(String modelPath, String inputNames, boolean needConf,Bitmap bitmap, int width, int height){
        return nativeDetectBitmapByGPUModel(modelPath, inputNames, needConf, bitmap, width, height, mConfig.bNeedMedianFiltering);
    }

    public byte[] detect_nativeDetectBitmapByGPUMode(String modelPath, String inputNames, boolean needConf,NativeBitmap bitmap, int width, int height){
        return nativeDetectBitmapByGPUModel_nBitmap(modelPath, inputNames, needConf,bitmap.nativeInstance(), width, height, mConfig.bNeedMedianFiltering);
    }

    public void release() {
        // Zeroing the handle after freeing it makes a repeated call, including the one from
        // finalize, do nothing.
        if (mNativeInstance != 0) {
            finalizer(mNativeInstance);
            mNativeInstance = 0;
        }
    }

    private static native boolean nativeLoadModel(long mNativeInstance, String modelWeightPath);

    private static native Bitmap nativeDetect(long mNativeInstance, Bitmap srcBitmap, boolean needMedianFiltering);

    private static native boolean nativeGetBitmapDetect(long mNativeInstance, long dstMask, long srcBitmap, boolean needMedianFiltering);

    private static native Bitmap nativeBitmapDetect(long mNativeInstance, long srcBitmap, boolean needMedianFiltering);

    private static native byte[] nativeDetectWithSize(long mNativeInstance, Bitmap srcBitmap, int width, int height, boolean needMedianFiltering);

    private static native byte[] nativeDetectWithSize_nativeBitmap(long mNativeInstance, long bitmap, int width, int height, boolean needMedianFiltering);


    public static native byte[] nativeDetectBitmapByGPUModel(String model_path, String input_names, boolean needConf, Bitmap bsrcBitmap,  int height, int width, boolean needMedianFiltering);

    public static native byte[] nativeDetectBitmapByGPUModel_nBitmap(String model_path, String input_names, boolean needConf, long nBitmap, int height, int width, boolean needMedianFiltering);




    /**
     * The returned handle is stored in mNativeInstance; every method here treats 0 as having no
     * native object.
     */
    private static native long nativeCreate();

    private static native void finalizer(long mNativeInstance);
}

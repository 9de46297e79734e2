/*
 * Wraps a native spot and mole detector: the constructor creates a handle, init prepares it, and
 * detect runs it on a Bitmap or NativeBitmap with FaceData and InterFacePoint handles plus two int
 * options. alphaBlending is static and does not use the handle; it requires the source and three
 * layer bitmaps to be non-null and share the source's width and height before the native blend.
 * The class does not extend MBCCoreConfigJni, so its native methods rely on the libraries having
 * been loaded by other code first. release frees the handle at most once.
 */
package com.renvozo.core.mbccore.Classifier;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/** 美颜痣与雀斑检测 */
public class MTNevusDetectorJni {
    /**
     * Set to 0 by release; release checks it, so the native free runs at most once.
     */
    private long nativeInstance;

    public MTNevusDetectorJni() {
        nativeInstance = nativeCreate();
    }

    private static native long nativeCreate();

    private static native boolean nativeInit(long nativeInstance);

    private static native void nativeRelease(long nativeInstance);

    /**
     * Returns a new Bitmap from native code, unlike the NativeBitmap variant, which writes into a
     * destination the caller creates.
     */
    private static native Bitmap nativeDetect(long nativeInstance, Bitmap src, long faceData, long facePoint,
                                              int type, int distance);

    private static native boolean nativeDetect_nativeBitmap(long nativeInstance, long src, long dest, long faceData,
                                                            long facePoint, int type, int distance);

    // 美颜合成
    private static native boolean nativeAlphaBlending(Bitmap src, Bitmap freckleBmp, Bitmap moleBmp, Bitmap swimBmp);

    // 美颜合成
    private static native boolean nativeAlphaBlending_nativeBitmap(long src, long freckleBmp, long moleBmp, long swimBmp);


    public boolean init() {
        return nativeInit(nativeInstance);
    }

    /**
     * No null checks: a null faceData or interFacePoint throws NullPointerException on
     * nativeInstance() before native code runs.
     */
    public Bitmap detect(Bitmap src, FaceData faceData, InterFacePoint interFacePoint, int includeSpots,
                         int includeMoles) {

        return nativeDetect(nativeInstance, src, faceData.nativeInstance(), interFacePoint.nativeInstance(),
                includeSpots, includeMoles);
    }

    /**
     * 检测结果写入新建的NativeBitmap并返回, src或faceData为空时返回null
     */
    public NativeBitmap detect(NativeBitmap src, FaceData faceData, InterFacePoint interFacePoint, int includeSpots,
                               int includeMoles) {
        // Only src and faceData are checked; a null interFacePoint still throws
        // NullPointerException at the native call below.
        if (src == null || faceData == null) {
            NDebug.e("dev1", "MTNevusDetectorJni detect, src = null or faceData = null");
            return null;
        }

        NativeBitmap dst = NativeBitmap.createBitmap();
        // The boolean from the native call is not used, so dst is returned whatever it reports.
        nativeDetect_nativeBitmap(nativeInstance, src.nativeInstance(), dst.nativeInstance(),
                faceData.nativeInstance(), interFacePoint.nativeInstance(), includeSpots, includeMoles);
        return dst;
    }

    public static boolean alphaBlending(NativeBitmap src, NativeBitmap freckleBitmap, NativeBitmap moleBitmap,
                                        NativeBitmap facialFeatureBitmap) {

        if (src == null || freckleBitmap == null || moleBitmap == null || facialFeatureBitmap == null) {
            return false;
        }

        // Each of the three layers must match src in both width and height; for example a 720x1280
        // src with a 720x1279 mole bitmap returns false with no native call.
        if (src.getWidth() != freckleBitmap.getWidth() || src.getWidth() != moleBitmap.getWidth()
                || src.getWidth() != facialFeatureBitmap.getWidth()
                || src.getHeight() != freckleBitmap.getHeight()
                || src.getHeight() != moleBitmap.getHeight()
                || src.getHeight() != facialFeatureBitmap.getHeight()) {
            NDebug.e("dev1", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
            return false;
        }

        return nativeAlphaBlending_nativeBitmap(src.nativeInstance(), freckleBitmap.nativeInstance(),
                moleBitmap.nativeInstance(), facialFeatureBitmap.nativeInstance());
    }

    /**
     * The same null and size checks as the NativeBitmap overload, applied to Android Bitmaps
     * before they are passed to native code.
     */
    public static boolean alphaBlending(Bitmap src, Bitmap freckleBitmap, Bitmap moleBitmap, Bitmap facialFeatureBitmap) {

        if (src == null || freckleBitmap == null || moleBitmap == null || facialFeatureBitmap == null) {
            return false;
        }

        if (src.getWidth() != freckleBitmap.getWidth() || src.getWidth() != moleBitmap.getWidth()
                || src.getWidth() != facialFeatureBitmap.getWidth()
                || src.getHeight() != freckleBitmap.getHeight()
                || src.getHeight() != moleBitmap.getHeight()
                || src.getHeight() != facialFeatureBitmap.getHeight()) {
            NDebug.e("dev1", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
            return false;
        }

        return nativeAlphaBlending(src, freckleBitmap, moleBitmap, facialFeatureBitmap);
    }


    public void release() {
        if (nativeInstance != 0) {
            nativeRelease(nativeInstance);
            nativeInstance = 0;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Because release zeroes the handle, finalize after an explicit release does not free it a
        // second time.
        release();
        super.finalize();
    }


}

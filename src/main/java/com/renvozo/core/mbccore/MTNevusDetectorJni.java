/*
 * Wraps a native nevus (mole) detector behind a handle stored in nativeInstance. The handle is
 * created in the constructor, prepared by init(), then used by detect() once per face to produce a
 * result image; release() frees it and finalize() calls release() as a fallback. The two static
 * alphaBlending overloads need no detector. They check that four images share one size before
 * handing them to native code. Each public operation has a Bitmap form and a NativeBitmap form;
 * the NativeBitmap forms pass native handles instead of Java objects.
 */
package com.renvozo.core.mbccore;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 痣识别
 *
 * 使用 MTNevusDetectorJni
 *  1.init() 初始化
 *  2.detect() 识别处理
 *  3.alphaBlending() 融合处理
 */

public class MTNevusDetectorJni {
    // ====================================================================================================
    // 变量
    private long nativeInstance;

    // ====================================================================================================
    // 构造函数

    public MTNevusDetectorJni() {
        // Every instance-level native call receives this handle, so it must stay non-zero until
        // release() runs.
        nativeInstance = nativeCreate();
    }

    // 这是 native interface 方法

    private static native long nativeCreate();
    private static native void nativeRelease(long nativeInstance);
    private static native boolean nativeInit(long nativeInstance);
    /**
     * The Bitmap form returns the result image from native code. The NativeBitmap form below
     * instead writes into a caller-supplied result handle and returns only success or failure.
     */
    private static native Bitmap nativeDetect(long nativeInstance, Bitmap renderBitmap, long faceDataInstance, long interFacePointInstance, int faceIndex, int release);

    private static native boolean nativeDetect_nativeBitmap(long nativeInstance, long renderBitmap, long result, long faceDataInstance, long interFacePointInstance, int faceIndex, int release);


    // ====================================================================================================
    // 函数

    @Override
    protected void finalize() throws Throwable {
        // release() checks for a zero handle, so this does nothing when the caller has already
        // released the detector.
        release();
        super.finalize();
    }

    // (1)必要的初始化
    public boolean init(){
        // Returns the native success flag; per the class notes it is called before detect().
        return nativeInit(nativeInstance);
    }

    // (2)释放 detector
    public void release(){
        if (this.nativeInstance != 0) {
            nativeRelease(this.nativeInstance);
            // Zeroing the handle turns any later release() call, including the one from
            // finalize(), into a no-op.
            this.nativeInstance = 0;
        }
    }


    // (3)识别
    // faceIndex从0开始

    public Bitmap detect(Bitmap renderBitmap, FaceData faceData, InterFacePoint interFacePoint, int faceIndex, int release) {
        // No null checks here: faceData and interFacePoint must be non-null, or the
        // nativeInstance() calls throw NullPointerException before native code runs.
        return nativeDetect(nativeInstance, renderBitmap, faceData.nativeInstance(), interFacePoint.nativeInstance(), faceIndex, release);
    }

    /**
     * Unlike the Bitmap form, this one checks renderNativeBitmap and faceData for null and logs
     * before returning null.
     */
    public NativeBitmap detect(NativeBitmap renderNativeBitmap, FaceData faceData, InterFacePoint interFacePoint, int faceIndex, int release) {
        NativeBitmap result = null;
        if (renderNativeBitmap == null || faceData == null) {
            NDebug.e("jdoe", "MTNevusDetectorJni detect, src = null or faceData = null");
        } else {
            // An empty NativeBitmap is created first so native code has a target to fill; its
            // handle goes in as the result argument.
            result = NativeBitmap.createBitmap();
            // A null result means either a null input or a failed native detection.
            if (!nativeDetect_nativeBitmap(this.nativeInstance, renderNativeBitmap.nativeInstance(), result.nativeInstance(), faceData.nativeInstance(), interFacePoint.nativeInstance(), faceIndex, release)) {
                NDebug.e("jdoe", "MTNevusDetectorJni detect, native detect failed");
                result = null;
            }
        }

        return result;
    }

    // (4)替换 alpha 通道
    private static native boolean nativeAlphaBlending(Bitmap srcBitmap, Bitmap renderBitmap, Bitmap renderAlphaBitmap, Bitmap detectResultBitmap);
    private static native boolean nativeAlphaBlending_nativeBitmap(long srcBitmap, long renderBitmap, long renderAlphaBitmap, long detectResultBitmap);

    /**
     * All four images must be non-null and share the source's width and height. If any is null the
     * method returns false without logging. If a size differs, for example a 100x200 source with a
     * 100x199 detection result, it logs and returns false.
     */
    public static boolean alphaBlending(Bitmap srcBitmap, Bitmap renderBitmap, Bitmap renderAlphaBitmap, Bitmap detectResultBitmap) {
        boolean result = false;
        if (srcBitmap == null || renderBitmap == null || renderAlphaBitmap == null || detectResultBitmap == null) {
        } else if (srcBitmap.getWidth() != renderBitmap.getWidth() || srcBitmap.getWidth() != renderAlphaBitmap.getWidth() || srcBitmap.getWidth() != detectResultBitmap.getWidth() ||
                srcBitmap.getHeight() != renderBitmap.getHeight() || srcBitmap.getHeight() != renderAlphaBitmap.getHeight() || srcBitmap.getHeight() != detectResultBitmap.getHeight()) {
            NDebug.e("jdoe", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
        } else {
            result = nativeAlphaBlending(srcBitmap, renderBitmap, renderAlphaBitmap, detectResultBitmap);
        }

        return result;
    }

    /**
     * Same checks as the Bitmap overload, but the native call receives the four NativeBitmap
     * handles in the same order.
     */
    public static boolean alphaBlending(NativeBitmap srcNativeBitmap, NativeBitmap renderNativeBitmap, NativeBitmap renderAlphaNativeBitmap, NativeBitmap detectResultNativeBitmap) {
        boolean result = false;
        if (srcNativeBitmap == null || renderNativeBitmap == null || renderAlphaNativeBitmap == null || detectResultNativeBitmap == null) {
        } else if (srcNativeBitmap.getWidth() != renderNativeBitmap.getWidth() || srcNativeBitmap.getWidth() != renderAlphaNativeBitmap.getWidth() || srcNativeBitmap.getWidth() != detectResultNativeBitmap.getWidth() ||
                srcNativeBitmap.getHeight() != renderNativeBitmap.getHeight() || srcNativeBitmap.getHeight() != renderAlphaNativeBitmap.getHeight() || srcNativeBitmap.getHeight() != detectResultNativeBitmap.getHeight()) {
            NDebug.e("jdoe", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
        } else {
            result = nativeAlphaBlending_nativeBitmap(srcNativeBitmap.nativeInstance(), renderNativeBitmap.nativeInstance(), renderAlphaNativeBitmap.nativeInstance(), detectResultNativeBitmap.nativeInstance());
        }

        return result;
    }
}

/*
 * Wraps a native image classifier: the constructor creates the handle, init must succeed before
 * any detect call reaches native code, and release frees the handle and clears the init flag.
 * Input can be a raw ByteBuffer with width, height, format, order and rotation, an Android Bitmap,
 * or a NativeBitmap's handle. Each detect method returns the native int, or 0 when the input is
 * null or init has not succeeded.
 */
package com.renvozo.core.mbccore.Classifier;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;

/** 用于图像分类 */
public class MTImageClassifier extends MBCCoreConfigJni {

    //输入图片YUV格式
    public static final int NV12 = 2;
    public static final int NV21 = 3;
    public static final int I420 = 4;
    //输入图片颜色格式
    public static final int GRAY = 0;
    /**
     * Colour codes share one number space with the YUV codes above, 0, 1 and 5 here against 2 to 4
     * there, so each format value names one layout.
     */
    public static final int RGBA = 1;
    public static final int BGRA = 5;

    public @interface MTImageFormat {
    }

    private long nativeInstance;
    /**
     * Set only by init and cleared by release; every detect method returns 0 while it is false.
     */
    private boolean mInit = false;

    public MTImageClassifier() {
        // If the first native call throws, for example because the libraries were not loaded,
        // trySyncRunNativeMethod reloads them and runs nativeCreate once more.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });

    }

    private static native long nativeCreate();

    private static native boolean nativeInit(long nativeInstance);

    private static native void nativeFinalize(long nativeInstance);

    private static native int nativeDetectWithByteBuffer(long nativeInstance, ByteBuffer byteBuffer, int width, int height, @MTImageFormat int format, int order, int rotation);

    private static native int nativeDetectWithBitmap(long nativeInstance, Bitmap bitmap);

    private static native int nativeDetectWithNativeBitmap(long nativeInstance, long nativeBitmap);

    /**
     * 初始化
     * @return 结果值为true初始化成功，否则false
     */
    public boolean init() {
        // The native result is kept, so a failed init leaves every detect method returning 0.
        mInit = nativeInit(nativeInstance);
        return mInit;
    }


    /**
     * src为空或未初始化时返回0
     */
    public int detectWithByteBuffer(ByteBuffer src, int width, int height, @MTImageFormat int format, int order, int rotation) {
        if (src == null || !mInit) {
            return 0;
        }

        return nativeDetectWithByteBuffer(nativeInstance, src, width, height, format, order, rotation);
    }

    /**
     * src为空或未初始化时返回0
     */
    public int detectWithBitmap(Bitmap src) {
        if (src == null || !mInit) {
            return 0;
        }

        return nativeDetectWithBitmap(nativeInstance, src);
    }


    /**
     * src为空或未初始化时返回0
     */
    public int detectWithBitmap(NativeBitmap src) {
        if (src == null || !mInit) {
            return 0;
        }

        return nativeDetectWithNativeBitmap(nativeInstance, src.nativeInstance());
    }


    /**
     * Zeroes the handle and clears mInit, so later detect calls return 0 without reaching native
     * code.
     */
    public void release() {
        nativeFinalize(nativeInstance);
        nativeInstance = 0;
        mInit = false;
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            nativeFinalize(nativeInstance);
        } finally {
            super.finalize();
        }
    }
}

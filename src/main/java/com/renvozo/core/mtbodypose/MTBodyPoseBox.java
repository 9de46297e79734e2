/*
 * Wraps one native box handle, which GetBoxs on the detector reads through nativeInstance(). The
 * private constructor allocates the handle and is reached only through create(). The static block
 * loads the five native libraries in order before any native method can run. release frees the
 * handle and resets it to 0, so a second call does nothing.
 */
package com.renvozo.core.mtbodypose;

/**
 * MTBodyPoseBox
 */
public class MTBodyPoseBox {

    static {
        System.loadLibrary("Manis");
        System.loadLibrary("mtcvlite");
        System.loadLibrary("mtimage");
        System.loadLibrary("yuv");
        System.loadLibrary("mtbodypose");
    }

    private long nativeInstance = 0;


    /**
     * MTBodyposeBox方法
     */
    private MTBodyPoseBox() {
        if (this.nativeInstance != 0) {
            return;
        }

        this.nativeInstance = nativeMTBodyPoseBoxCreate();
    }

    /**
     * MTBodyposeBox的构造方法
     *
     * @return MTBodyposeBox
     */
    public static MTBodyPoseBox create() {
        return new MTBodyPoseBox();
    }

    /**
     * native函数 用于创建MTBodyposeBox句柄
     *
     * @return MTBodyposeBox句柄
     */
    public static native long nativeMTBodyPoseBoxCreate();

    /**
     * 释放native MTBodyposeBox句柄
     *
     * @param nHandle native MTBodyposeBox句柄
     */
    public static native void nativeMTBodyPoseBoxRelease(long nHandle);

    public long nativeInstance() {
        return this.nativeInstance;
    }

    public void release() {
        if (this.nativeInstance != 0) {
            nativeMTBodyPoseBoxRelease(this.nativeInstance);
            this.nativeInstance = 0;
        }
    }
}

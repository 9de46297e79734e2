/*
 * Holds a native result container sized by a body-count limit; the detector's run fills it and
 * then records the count, the point type and the multi-person flag here through the setters. Both
 * point getters return null until a count of at least one is set, so reads must follow a run that
 * found a body. setDetectorBodyCountLimit frees the native container and allocates a new one, so a
 * handle taken earlier from nativeInstance() no longer matches. release frees the container and
 * sets the handle to 0.
 */
package com.renvozo.core.mtbodypose;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * 人体骨骼点数据储存容器
 */
public class MTBodyposeData {
    /**
     * The detector maps a reported point count of 14 to 0 and 16 to 1, and stores -1 for any other
     * count; -1 is also the value before any run.
     */
    public static final int BODYPOSEPOINT_TYPE_14 = 0;
    public static final int BODYPOSEPOINT_TYPE_16 = 1;
    private int mdetectorBodyCountRet = 0;
    /**
     * The default limit of 1 sizes the native container that the constructor creates.
     */
    private int mdetectorBodyCountLimit = 1;
    private int mdetectorPointType = -1;
    private boolean mdetectorMultipersonScene = false;
    private long nativeInstance = 0;

    static {
        System.loadLibrary("yuv");
        System.loadLibrary("mtcvlite");
        System.loadLibrary("Manis");
        System.loadLibrary("mtimage");
        System.loadLibrary("mtbodypose");
    }

    /**
     * 人体骨骼点数据储存容器
     */
    private MTBodyposeData() {
        if (this.nativeInstance != 0) {
            return;
        }
        this.nativeInstance = nativeMTBodyposeDataCreate(this.mdetectorBodyCountLimit);
    }

    /**
     * 人体骨骼点数据储存容器的创建方法
     * @return 人体骨骼点数据储存容器
     */
    public static MTBodyposeData create() {
        return new MTBodyposeData();
    }

    public static native long nativeMTBodyposeDataCreate(int nCount);

    public static native void nativeMTBodyposeDataRelease(long nHandle);

    public static native float[] nativeGetBodyposePoint(long nHandle, int pointType, int nIndex);

    public static native float[] nativeGetBodyposePointScore(long nHandle, int pointType, int nIndex);

    public long nativeInstance() {
        return this.nativeInstance;
    }

    /**
     * 获取人体骨骼关键点信息（始终取第一个人体）
     * @param nIndex 人体所对应的索引值（未使用）
     * @param nWidth 图片宽
     * @param nHeight 图片高
     * @return 人体骨骼关键点信息
     */
    public ArrayList<PointF> getBodyposePoint(int nIndex, int nWidth, int nHeight) {
        ArrayList<PointF> faceShapePoint = null;
        // A count of 0 or a negative value from a failed run returns null before native code is
        // called.
        if (1 > this.mdetectorBodyCountRet) {
            return null;
        }
        // The native index is always 1, whatever nIndex is; the returned array holds normalized
        // x,y pairs.
        float[] landMark = nativeGetBodyposePoint(this.nativeInstance, this.mdetectorPointType, 1);
        if (landMark == null || landMark.length <= 0) {
            return null;
        } else {
            faceShapePoint = new ArrayList<>();
            // Each pair is scaled to pixels. For example, {0.5, 0.25} with a 640x480 image gives
            // (320, 120). An odd trailing value is dropped by the integer division.
            for (int k = 0; k < landMark.length / 2; k++) {
                PointF p = new PointF(landMark[k * 2] * nWidth, landMark[k * 2 + 1] * nHeight);
                faceShapePoint.add(p);
            }
        }
        return faceShapePoint;
    }

    /**
     * 获取人体骨骼各关键点信息（始终取第一个人体）
     *
     * @param nIndex 人体所对应索引值（未使用）
     * @return 关键点真实坐标以及对应位置的可信度
     */
    public float[] getBodyposePoint(int nIndex) {
        if (1 > this.mdetectorBodyCountRet) {
            return null;
        }
        // The native array is returned as is, without scaling by image size.
        return nativeGetBodyposePointScore(this.nativeInstance, this.mdetectorPointType, 1);
    }

    /**
     * 获取候选体计数的上限
     *
     * @return 候选体计数的上限
     */
    public int getDetectorBodyCountLimit() {
        return mdetectorBodyCountLimit;
    }

    /**
     * 获取人体计数返回值真实值
     *
     * @return 人体计数返回值真实值
     */
    public int getDetectorBodyCountRet() {
        return mdetectorBodyCountRet;
    }

    /**
     * 是否为多人场景
     * @return 是否为多人场景
     */
    public boolean getDetectorMultipersonScene() {
        return mdetectorMultipersonScene;
    }

    /**
     * 获取骨骼点数据类型
     * @return 骨骼点类型
     */
    public int getDetectorPointType() {
        return mdetectorPointType;
    }

    /**
     * 回收数据
     */
    public void release() {
        if (this.nativeInstance != 0) {
            this.nativeMTBodyposeDataRelease(this.nativeInstance);
            this.nativeInstance = 0;
        }
    }

    /**
     * 设置人体计数值
     * @param nValue 人体计数值
     */
    public void setDetectorBodyCount(int nValue) {
        this.mdetectorBodyCountRet = nValue;
    }

    /**
     * 设置候选检测框的上限 重新创建数据容器
     * @param nLimit 候选检测框的上限
     */
    public void setDetectorBodyCountLimit(int nLimit) {
        this.mdetectorBodyCountLimit = nLimit;
        // The old container is freed before the new one is created, and the stored body count is
        // kept.
        if (this.nativeInstance != 0) {
            this.nativeMTBodyposeDataRelease(this.nativeInstance);
        }
        this.nativeInstance = this.nativeMTBodyposeDataCreate(this.mdetectorBodyCountLimit);
    }

    /**
     * 是否是多人场景
     * @param nValue 是否是多人场景
     */
    public void setDetectorMultipersonScene(boolean nValue) {
        this.mdetectorMultipersonScene = nValue;
    }

    /**
     * 骨骼点数据类型
     * @param nValue 骨骼点数据类型
     */
    public void setDetectorPointType(int nValue) {
        this.mdetectorPointType = nValue;
    }
}

/*
 * Holds the data for one camera frame: the raw and processed preview bitmaps, face data, device
 * orientation and lens facing, plus suit, filter, makeup, atmosphere and skeleton values. The
 * Builder fills the first five at construction; the rest start null and are set through setters.
 * The bitmaps and face data are transient, so Java serialization skips them. The two clear methods
 * let the holder either recycle a preview bitmap or only drop the reference to it.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.processor.base.ICameraData;

import java.util.Map;

public class CameraDataImpl implements ICameraData {
    /**
     * Transient bitmaps come back null after deserialization, a case that loadCameraData in
     * CameraImageProcessor rejects.
     */
    private transient Bitmap mPreviewOriginalBitmap;
    private transient Bitmap mPreviewAfterBitmap;

    // ------------------相机数据------------------


    private int mDeviceOrientation;

    //是否是前置摄像头
    private boolean mIsFrontCamera;

    //相机画面中的人脸信息
    private transient FaceData mPreviewFaceData;

    //相机画面中的防骨骼信息
    private SkeletonBean mSkeletonBean;

    //总套装
    private OxygenSuitBean mOxygenSuitBean;
    //滤镜
    private OxygenSuitItemBean mFilterBean;

    // 丰盈度、年龄、五官参数整合
    private Map<String, OxygenSuitItemBean> mMakeupItemMap;

    // 氛围数据
    private Map<String, OxygenSuitItemBean> mAtmosphereItemMap;


    /**
     * Copies only the builder's five values; the suit, filter, makeup and atmosphere maps and the
     * skeleton stay null until their setters run. Builder defaults are orientation 0 and a rear
     * camera.
     */
    public CameraDataImpl(Builder builder) {
        mPreviewFaceData = builder.faceData;
        mPreviewOriginalBitmap = builder.originalBitmap;
        mPreviewAfterBitmap = builder.afterBitmap;
        mDeviceOrientation = builder.deviceOrientation;
        mIsFrontCamera = builder.frontCamera;
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItemMap() {
        return mAtmosphereItemMap;
    }

    /**
     * 相机采集画面方向
     */
    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    /**
     * 总滤镜数据
     */
    public OxygenSuitItemBean getFilterBean() {
        return mFilterBean;
    }

    /**
     * 丰盈度、年龄、五官参数整合
     */
    public Map<String, OxygenSuitItemBean> getMakeupItemMap() {
        return mMakeupItemMap;
    }

    /**
     * 总套装
     */
    public OxygenSuitBean getOxygenSuitBean() {
        return mOxygenSuitBean;
    }

    /**
     * 处理后的画面Bitmap
     */
    @Override
    public Bitmap getPreviewAfterBitmap() {
        return mPreviewAfterBitmap;
    }

    /**
     * 原生人脸信息
     */
    @Override
    public FaceData getPreviewFaceData() {
        return mPreviewFaceData;
    }

    /**
     * 原始相机画面Bitmap
     */
    @Override
    public Bitmap getPreviewOriginalBitmap() {
        return mPreviewOriginalBitmap;
    }

    /**
     * 相机画面中的防骨骼信息
     */
    public SkeletonBean getSkeletonBean() {
        return mSkeletonBean;
    }

    @Override
    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    /**
     * Stores the map reference as given, so later changes to the caller's map show through here.
     */
    public void setAtmosphereItemMap(Map<String, OxygenSuitItemBean> atmosphereItemMap) {
        mAtmosphereItemMap = atmosphereItemMap;
    }

    public void setDeviceOrientation(int orientation) {
        mDeviceOrientation = orientation;
    }

    public void setFilterBean(OxygenSuitItemBean filterBean) {
        mFilterBean = filterBean;
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
    }

    public void setMakeupItemMap(Map<String, OxygenSuitItemBean> makeupItemMap) {
        mMakeupItemMap = makeupItemMap;
    }

    public void setOxygenSuitBean(OxygenSuitBean oxygenSuitBean) {
        mOxygenSuitBean = oxygenSuitBean;
    }

    public void setPreviewAfterBitmap(Bitmap previewAfterBitmap) {
        mPreviewAfterBitmap = previewAfterBitmap;
    }

    public void setPreviewFaceData(FaceData previewFaceData) {
        mPreviewFaceData = previewFaceData;
    }

    public void setPreviewOriginalBitmap(Bitmap previewOriginalBitmap) {
        mPreviewOriginalBitmap = previewOriginalBitmap;
    }

    public void setSkeletonBean(SkeletonBean skeletonBean) {
        mSkeletonBean = skeletonBean;
    }

    /**
     * A null field returns at once. With isRecycle false, the bitmap is only dropped from this
     * object and the caller's copy stays usable; CameraImageProcessor.clear passes false. With
     * true, the bitmap is recycled and must not be used again.
     */
    @Override
    public void clearPreviewAfterBitmap(boolean isRecycle) {
        if (null == mPreviewAfterBitmap) {
            return;
        }

        if (isRecycle) {
            mPreviewAfterBitmap.recycle();
        }
        mPreviewAfterBitmap = null;
    }

    /**
     * Follows the same rule as clearPreviewAfterBitmap, applied to the original preview bitmap.
     */
    @Override
    public void clearPreviewOriginalBitmap(boolean isRecycle) {
        if (null == mPreviewOriginalBitmap) {
            return;
        }
        if (isRecycle) {
            mPreviewOriginalBitmap.recycle();
        }
        mPreviewOriginalBitmap = null;
    }

    /**
     * Collects the constructor values; each with-method returns the same builder, so calls can be
     * chained before build().
     */
    public static class Builder {
        private FaceData faceData;
        private Bitmap originalBitmap;
        private Bitmap afterBitmap;
        private int deviceOrientation;
        private boolean frontCamera;

        public Builder withDeviceOrientation(int orientation) {
            this.deviceOrientation = orientation;
            return this;
        }

        public Builder withPreviewOriginalBitmap(Bitmap bitmap) {
            this.originalBitmap = bitmap;
            return this;
        }

        public Builder withFaceData(FaceData data) {
            this.faceData = data;
            return this;
        }

        public Builder withFrontCamera(boolean isFrontCamera) {
            this.frontCamera = isFrontCamera;
            return this;
        }

        /**
         * Each call creates a new CameraDataImpl; the builder's bitmaps and face data are passed
         * by reference, not copied.
         */
        public CameraDataImpl build() {
            return new CameraDataImpl(this);
        }

        public Builder withPreviewAfterBitmap(Bitmap bitmap) {
            afterBitmap = bitmap;
            return this;
        }
    }

}

/*
 * Answers MTCamera's configuration hooks for the selfie camera. Preview parameters are filtered by
 * an adjuster built from the host's current aspect ratio, flash is off and focus is
 * continuous-picture. The default camera is the front one in the H5 post-image flow and otherwise
 * follows the front-camera setting. configPictureSize picks 16:9 or 4:3 from the provider's choice
 * and the supported sizes. configPreviewSize matches the preview to the ratio of the picture size
 * it is given and reports an expected ratio to the host's listener service.
 */
package com.renvozo.oxygen.selfie.config;

import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.common.component.camera.support.CameraSizeHelper;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.camera2.CameraManager;

/**
 * Selfie相机配置
 *
 */

public class SelfieCameraConfig extends MTCamera.CameraConfig {

    /**
     * Supplies the state service read for the aspect ratio and the listener service that receives
     * the expected ratio.
     */
    private CameraManager selfieHost;
    private AspectRatioProvider aspectRatioProvider;
    //前/后置摄像头是否已配置过预览尺寸
    private boolean frontSizeApplied = false;
    private boolean backSizeApplied = false;

    public SelfieCameraConfig(CameraManager selfieHost, AspectRatioProvider provider) {
        this.selfieHost = selfieHost;
        this.aspectRatioProvider = provider;
    }

    @Override
    protected MTCamera.PreviewParams configPreviewParams(@NonNull MTCamera.PreviewParams supported) {
        //使用比例限制器进行过滤
        CameraDelegater.AspectRatioEnum ratioEnum = selfieHost.getStateService().getAspectRatio();
        CameraDelegaterImpl.AspectRatioAdjuster adjuster = new CameraDelegaterImpl.AspectRatioAdjuster(ratioEnum);

        return adjuster.applyTo(supported);
    }

    @Override
    protected String configFlashMode(@NonNull MTCamera.CameraInfo parameters) {
        return Camera.Parameters.FLASH_MODE_OFF;
    }

    @Override
    protected String configDefaultCamera(boolean change, boolean toFront) {
        // The result depends only on the flow type and the front-camera setting, not on the change
        // and toFront arguments.
        if(SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE){
            return "FRONT_FACING";
        }
        return SelfieSettings.isFrontOpen() ? "FRONT_FACING" : "BACK_FACING";
    }

    @Override
    protected String configFocusMode(@NonNull MTCamera.CameraInfo parameters) {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    @Override
    protected MTCamera.PreviewSize configPreviewSize(@NonNull MTCamera.CameraInfo cameraInfo, @Nullable MTCamera.PictureSize previewSize) {
        if(previewSize == null){
            // With no picture size there is no ratio to match, so a fixed 640x480 is returned and
            // no expected ratio is reported.
            return new MTCamera.PreviewSize(640, 480);
        }
        // Example: a 4000x3000 picture gives a ratio of 1.333, so the helper is asked for a
        // supported preview size near 4:3.
        MTCamera.PreviewSize previewSizeResult = CameraSizeHelper.getDefaultPreviewSize(cameraInfo.getSupportedPreviewSizes(),
                1.0F * previewSize.width / previewSize.height); //预览与拍照使用同一比例
        boolean isFrontCamera;
        //H5图片流程下固定使用前置摄像头
        if(SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE){
            isFrontCamera = true;
        }else{
            isFrontCamera = SelfieSettings.isFrontOpen();
        }
        MTCamera.PreviewSize cameraSize = CameraSizeHelper.getDefaultCameraSize(1.0F * previewSize.width / previewSize.height);
        if(cameraSize != null && previewSizeResult != null){
            // Example: a camera size height of 1080 against a chosen preview height of 720 gives
            // 1.5; nothing is reported if either size is missing.
            float expectRatio = cameraSize.height * 1.0F / previewSizeResult.height * 1.0F;
            selfieHost.getListenerService().setExpectRatio(expectRatio);
        }
        if(previewSizeResult != null && cameraInfo != null){
            if(isFrontCamera && !frontSizeApplied || !isFrontCamera && !backSizeApplied){
                if(isFrontCamera){
                    frontSizeApplied = true;
                } else {
                    backSizeApplied = true;
                }
            }
        }
        // Can be null when the helper finds no supported size for the ratio.
        return previewSizeResult;
    }

    @Override
    protected MTCamera.PictureSize configPictureSize(@NonNull MTCamera.CameraInfo cameraInfo) {
        // 默认使用4:3比例
        float expectRatio = 1.3333334F;

        // 宽屏时使用16:9
        boolean widescreenOpen = aspectRatioProvider.isWideScreen();

        if (widescreenOpen) {
            expectRatio = 1.7777778F;

            //预览尺寸与16:9相差较大时使用4:3
            boolean needAdjusted = false;
            MTCamera.PreviewSize previewSize = CameraSizeHelper.getDefaultPreviewSize(cameraInfo.getSupportedPreviewSizes(), expectRatio);
            if (previewSize != null) {
                float ratio = previewSize.width * 1.0F / previewSize.height;
                //宽高比不同 则调节为4:3
                float differenceLimit = 0.05F;
                // Example: a best 16:9 match of 1920x1080 gives 1.778, a gap of about 0, and keeps
                // 16:9; a match of 1440x1080 gives 1.333, a gap over 0.05, so the picture falls
                // back to 4:3.
                if (Math.abs(expectRatio - ratio) > differenceLimit) {
                    needAdjusted = true;
                }
            }
            if (needAdjusted) {
                expectRatio = 1.3333334F;
            }
        }

        MTCamera.PictureSize photoSize = CameraSizeHelper.getPictureSize(cameraInfo.getSupportedPictureSizes(), expectRatio);
        // The 640x480 fallback keeps the result non-null when no supported picture size fits the
        // ratio.
        return photoSize == null ? new MTCamera.PictureSize(640, 480) : photoSize;
    }

    /**
     * Supplies the widescreen choice that configPictureSize reads on each call.
     */
    public interface AspectRatioProvider {
        boolean isWideScreen();
    }

}

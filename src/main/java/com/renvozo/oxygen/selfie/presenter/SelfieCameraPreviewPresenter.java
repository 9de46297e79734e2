/*
 * Serves the selfie camera preview. It starts the camera, answers permission and aspect ratio
 * questions for the camera services, forwards detected faces to the current mode helper and places
 * the face marker. setFocusRect and onOrientationChanged store the preview rectangle and rotation
 * that setFocusPoint uses to map normalized face points onto the screen. setFocusPoint hides the
 * marker until a rectangle is set, and rotation starts at 0. Face detection is switched on, while
 * preview frames are not requested.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.service.CameraPermissionService;
import com.renvozo.oxygen.common.component.camera.service.FocusHelper;
import com.renvozo.oxygen.common.component.camera.service.RecordController;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.selfie.config.SelfieCameraConfig;
import com.renvozo.oxygen.selfie.contract.FilterContract;
import com.renvozo.oxygen.selfie.helper.BaseModeHelper;
import com.renvozo.oxygen.selfie.util.SelfieSkeletonStorage;

import java.util.ArrayList;
import java.util.List;

public class SelfieCameraPreviewPresenter extends FilterContract.FilterPresenter implements
        CameraPermissionService.SecurityChecker,
        SelfieCameraConfig.AspectRatioProvider {

    private Rect previewRect;

    /**
     * In degrees. Only 0, 90, 180 and 270 are mapped in setFocusPoint; any other value puts points
     * at (0, 0).
     */
    private int rotation;

    private List<PointF> facePoints;

    /**
     * Camera dialogs show only while the camera screen is in front.
     */
    @Override
    public boolean canShowDialog() {
        if (getController() == null || !getController().isViewAttached()) {
            return false;
        }
        return getController().getView().isResumed();
    }

    @Override
    public boolean isWideScreen() {
        // The ratio comes from the stored setting, not the live camera; only full screen and 16:9
        // count as wide.
        CameraDelegater.AspectRatioEnum ratioEnum = CameraDelegater.AspectRatioEnum.getAspectRatio(SelfieSettings.getCurrentApplyRatio());
        return ratioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN
                || ratioEnum == CameraDelegater.AspectRatioEnum.RATIO_16_9;
    }

    public void onFocusStateChanged(int focusState) {
        if (!isViewAttached()) {
            return;
        }
        // Only state 0 hides the marker; other focus states leave it as is.
        if (focusState == 0) {
            // hide rect
            getView().updateFaceLayout(false, 0, 0, 0);
        }
    }

    public void onOrientationChanged(int rotation) {
        this.rotation = rotation;
    }

    public void setFocusRect(@NonNull Rect previewRect) {
        this.previewRect = previewRect;
    }

    public boolean hasCameraPermission() {
        if (getCameraManager() == null
                || getCameraManager().getPermissionService() == null) {
            return false;
        }
        return getCameraManager().getPermissionService().hasPermission();
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    @Override
    protected FocusHelper provideCameraService() {
        return new FocusHelper(getView().getFocusLayoutId(), true);
    }

    protected boolean isPreviewFrameRequired() {
        return false;
    }

    @Override
    protected boolean isFaceDetectEnabled() {
        return true;
    }

    /**
     * The fragment is attached: the camera is built for it before its onCreate hands the
     * delegater its lifecycle.
     */
    public void onFragmentAttach() {
        // startCamera runs before the permission service is asked for. This presenter then becomes
        // the service's security checker and answers through canShowDialog.
        startCamera();
        getCameraManager().getPermissionService().setSecurityChecker(this);
    }

    public void setSkeletonAngle(int angle) {
        SelfieSkeletonStorage.setSkeletonValue(angle);
    }

    /**
     * Audio is not asked for again once the user chose "don't ask again".
     */
    public boolean isAudioPermissionIgnored() {
        return getCameraManager().getPermissionService().isRecordAudioDoNotAskAgain();
    }

    public RecordController getCaptureComponent() {
        return getCameraManager().getStateListener();
    }

    @Override
    protected MTCamera.CameraConfig getCameraConfig() {
        return new SelfieCameraConfig(getCameraManager(), this);
    }

    @Override
    protected void onFaceDetected(FaceData faceData) {
        if (!isViewAttached()) {
            return;
        }
        if (getController() == null
                || getController().getModeRegistry() == null) {
            return;
        }
        // Faces go only to the current helper of the mode registry; nothing happens without a
        // view, controller, registry or helper.
        BaseModeHelper helper = getController().getModeRegistry().getCurrentHelper();
        if (helper == null) {
            return;
        }
        helper.onFaceData(faceData);
    }

    /**
     * 把人脸点的归一化坐标按旋转角度换算成预览区域上的坐标。
     */
    public void setFocusPoint(float[] basePoints) {
        if (!isViewAttached()) {
            return;
        }
        // A null or empty array clears the stored points and hides the marker. A missing preview
        // rectangle hides it but keeps the old list.
        if (basePoints == null
                || basePoints.length == 0) {
            facePoints = null;
            getView().updateFaceLayout(false, 0, 0, 0);
            return;
        }

        if (previewRect == null) {
            getView().updateFaceLayout(false, 0, 0, 0);
            return;
        }

        if (facePoints == null) {
            facePoints = new ArrayList<>();
        } else {
            facePoints.clear();
        }
        // Values come in x, y pairs between 0 and 1. Example at rotation 90 with a 1000 by 1500
        // rectangle whose top is 100: (0.25, 0.4) gives x = 1000 * 0.4 = 400 and y = 100 + 1500 -
        // 0.25 * 1500 = 1225. Only y is offset by the rectangle's top; x gets no left offset.
        for (int i = 0; i < basePoints.length; i += 2) {
            int sWidth = previewRect.width();
            int sHeight = previewRect.height();
            float x = basePoints[i];
            float y = basePoints[i + 1];
            float finalX = 0f, finalY = 0f;
            if (rotation == 0) {
                finalX = (sWidth * x);
                finalY = previewRect.top + (sHeight * y);
            } else if (rotation == 90) {
                finalX = (sWidth * y);
                finalY = previewRect.top + (-x * sHeight + sHeight);
            } else if (rotation == 180) {
                finalX = sWidth + (-x * sWidth);
                finalY = previewRect.top + (-y * sHeight + sHeight);
            } else if (rotation == 270) {
                finalX = sWidth + (-y * sWidth);
                finalY = previewRect.top + (x * sHeight);
            }

            PointF point = new PointF(finalX, finalY);
            facePoints.add(point);
        }

        // 只取第一个点
        PointF point = facePoints.get(0);
        getView().updateFaceLayout(true, point.x, point.y, rotation);
    }

}

/*
 * Collects the camera's collaborators through setters, then in startCamera wires them into one
 * CameraDelegater built by CameraDelegaterImpl.Builder, together with a CameraPermissionService
 * made for the host Activity or Fragment. The frame capture service is created in the constructor.
 * Parts given through the other setters are only stored, and startCamera reads them when it builds
 * the delegater, so those setters must run before it to have any effect. After start, the getters
 * expose the same instances. The readiness checks combine permission status, camera state and
 * whether the delegater is previewing.
 */
package com.renvozo.oxygen.selfie.camera2;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.renvozo.library.camera.component.skeleton.SkeletonDetector;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.BaseCameraComponent;
import com.renvozo.library.camera.extension.RenderFeature;
import com.renvozo.library.camera.extension.callback.DisplayProcessor;
import com.renvozo.library.camera.extension.callback.FocusCallback;
import com.renvozo.library.camera.extension.callback.FrameCallback;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.common.component.camera.preview.CameraPreviewComponent;
import com.renvozo.oxygen.common.component.camera.service.CameraEventDispatcher;
import com.renvozo.oxygen.common.component.camera.service.CameraPermissionService;
import com.renvozo.oxygen.common.component.camera.service.CameraStateService;
import com.renvozo.oxygen.common.component.camera.service.FaceDetectorHelper;
import com.renvozo.oxygen.common.component.camera.service.FocusHelper;
import com.renvozo.oxygen.common.component.camera.service.FrameCaptureService;
import com.renvozo.oxygen.common.component.camera.service.RecordController;

public class CameraManager {
    private CameraDelegater delegater;
    private FrameCaptureService frameCaptureService;
    private FaceDetectorHelper faceDetectorHelper;
    private CameraEventDispatcher ratioService;
    private CameraStateService stateService;
    private RecordController stateListener;
    private FocusHelper focusHelper;
    private CameraPermissionService permissionService;
    private CameraPreviewComponent previewComponent;
    private FrameCallback frameCallback;
    private RenderFeature renderFeature;
    private FocusCallback focusCallback;
    private DisplayProcessor displayProcessor;
    private BaseCameraComponent cameraComponent;
    private Object touchListener;

    /**
     * Creates the frame capture service up front, so setFrameCaptureListener can forward a
     * listener to it at any time, before or after startCamera.
     */
    public CameraManager(Object activity, int previewWidth) {
        frameCaptureService = new FrameCaptureService(activity, previewWidth);
    }

    /**
     * Returns whatever was passed to setCameraConfig, since both use the same focusHelper field;
     * startCamera hands that field to the builder as the beauty service.
     */
    public FocusHelper getFaceDetectTask() {
        return focusHelper;
    }

    public void setCameraConfig(FocusHelper focusHelper) {
        this.focusHelper = focusHelper;
    }

    public void setStateService(CameraStateService stateService) {
        this.stateService = stateService;
    }

    public void setFaceDetectorHelper(FaceDetectorHelper faceDetectorHelper) {
        this.faceDetectorHelper = faceDetectorHelper;
    }

    public void setPreviewComponent(CameraPreviewComponent previewComponent) {
        this.previewComponent = previewComponent;
    }

    /**
     * Goes straight to the frame capture service rather than to a field, so it also takes effect
     * after startCamera has built the delegater.
     */
    public void setFrameCaptureListener(FrameCaptureService.FrameCaptureListener frameCaptureListener) {
        this.frameCaptureService.setFrameListener(frameCaptureListener);
    }

    /**
     * A listener of touches on the camera layout; it joins the camera built by startCamera.
     */
    public void addListener(Object touchListener) {
        this.touchListener = touchListener;
    }

    public void setRatioService(CameraEventDispatcher ratioService) {
        this.ratioService = ratioService;
    }

    public void setStateListener(RecordController stateListener) {
        this.stateListener = stateListener;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setDisplayProcessor(DisplayProcessor displayProcessor) {
        this.displayProcessor = displayProcessor;
    }

    public void setRenderFeature(RenderFeature renderFeature) {
        this.renderFeature = renderFeature;
    }

    /**
     * Creates the permission service for the host and builds the camera delegater from the configured parts.
     */
    public void startCamera(Object hostContext, int previewWidth, MTCamera.CameraConfig cameraConfig) {
        // The permission service follows the host type: an Activity is used directly and a
        // Fragment contributes its activity. Any other host leaves the service null, which makes
        // isCameraReady and isPermissionGranted return false.
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
            permissionService = new CameraPermissionService(activity);
        } else if (hostContext instanceof Fragment) {
            Fragment fragment = (Fragment) hostContext;
            permissionService = new CameraPermissionService(fragment.getActivity());
        } else {
            permissionService = null;
        }

        // Builds the delegater from the field values at this moment, so a part set after this call
        // does not reach it. Calling startCamera again replaces both the permission service and
        // the delegater.
        delegater = new CameraDelegaterImpl.Builder(hostContext, previewWidth)
                .setCameraConfig(cameraConfig)
                .setBeautyService(focusHelper)
                .setComponent(cameraComponent)
                .setFaceService(faceDetectorHelper)
                .setFrameCaptureService(frameCaptureService)
                .setRecordController(stateListener)
                .setStateService(stateService)
                .setRenderFeature(renderFeature)
                .setFocusCallback(focusCallback)
                .setPermissionService(permissionService)
                .setMetadataCallback(frameCallback)
                .setParameterSetter(displayProcessor)
                .setPreviewComponent(previewComponent)
                .setRatioService(ratioService)
                .setTouchListener(touchListener)
                .build();
        // The permission service gets its link to the delegater only after the build, because the
        // builder already needed the service as an input.
        if (permissionService != null) {
            permissionService.setCameraDelegater(delegater);
        }
    }

    public FaceDetectorHelper getFaceDetectService() {
        return faceDetectorHelper;
    }

    public CameraEventDispatcher getRatioService() {
        return ratioService;
    }

    /**
     * Null when no ratio service is set; otherwise whatever that service returns from
     * getCameraComponent.
     */
    public SkeletonDetector getSkeletonDetector() {
        return ratioService == null ? null : ratioService.getCameraComponent();
    }

    public RecordController getStateListener() {
        return stateListener;
    }

    public FrameCaptureService getListenerService() {
        return frameCaptureService;
    }

    public CameraPermissionService getPermissionService() {
        return permissionService;
    }

    public CameraDelegater getDelegater() {
        return delegater;
    }

    public CameraStateService getStateService() {
        return stateService;
    }

    /**
     * True only when the permission service, the state service and the delegater all exist,
     * permission is ACCEPTED, state is FREE and the delegater is previewing. Before startCamera
     * the delegater is null, so this is false.
     */
    public boolean isCameraReady() {
        return permissionService != null
                && stateService != null
                && delegater != null
                && permissionService.getSecurityStatus() == CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED
                && stateService.getCameraState() == CameraStateService.CameraStateEnum.FREE
                && delegater.isPreviewing();
    }

    /**
     * Uses the same null checks as isCameraReady, so it is false without a state service even when
     * permission is ACCEPTED.
     */
    public boolean isPermissionGranted() {
        return permissionService != null
                && stateService != null
                && delegater != null
                && permissionService.getSecurityStatus() == CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED;
    }

    /**
     * Whether the opened camera has a flash to switch.
     */
    public boolean isFlashAvailable() {
        // Each link of the chain is checked for null before the supported flash modes are read; an
        // empty list counts as no flash.
        return delegater != null && delegater.getCamera() != null && delegater.getCamera().getCameraInfo() != null
                && !delegater.getCamera().getCameraInfo().getSupportedFlashModes().isEmpty();
    }

    /**
     * Mirrors the record controller's isRecording flag, and is false when no record controller was
     * set.
     */
    public boolean canCapture() {
        if (stateListener != null) {
            return stateListener.isRecording();
        }
        return false;
    }
}

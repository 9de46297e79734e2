/*
 * Keeps the camera screen's state for other components. Some values are set by callers, such as
 * aspect ratio, flash mode, delay and busy state; others come from the camera through the
 * CameraStateListener callbacks. onCameraOpened and onCameraStartPreview store the latest
 * CameraInfo, and preview start also derives front flash support and the facing. The other
 * callbacks do nothing, and the getters return the stored values with no checks.
 */
package com.renvozo.oxygen.common.component.camera.service;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegaterImpl;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;

import java.util.List;

public class CameraStateService implements CameraDelegaterImpl.CameraStateListener {
    private MTCamera.CameraInfo cameraConfig;
    private boolean enabled = false;

    private boolean touchTakeEnabled = false;
    private int captureMode = 1;

    // mode
    private String takeModeName = "mode_take";

    // state
    private CameraStateEnum cameraState = CameraStateEnum.FREE;

    // delay before a take, in seconds
    private int delayLevel = 0;

    // flash
    private CameraDelegater.FlashModeEnum flashMode = CameraDelegater.FlashModeEnum.OFF;

    private int retryCount = 0;

    // camera facing
    private boolean frontFacing = true; // 设置成前置

    // aspect ratio
    private CameraDelegater.AspectRatioEnum aspectRatio;

    public CameraStateService(CameraDelegater.AspectRatioEnum defaultAspectRatio) {
        this.aspectRatio = defaultAspectRatio;
    }

    @Override
    public void onPreviewStarted() {
    }

    public void setDelayLevel(int delayLevel) {
        this.delayLevel = delayLevel;
    }

    @Override
    public void onAspectRatioChanged(MTCamera.AspectRatio newAspectRatio) {
    }

    @Override
    public void onCameraStartPreview(@NonNull MTCamera.CameraInfo cameraConfig) {
        this.cameraConfig = cameraConfig;

        List<String> supportedFlashModes = cameraConfig.getSupportedFlashModes();
        // Flash counts as supported when the list has at least one entry; e.g. a list of two modes
        // gives true, and a null or empty list gives false. The result goes to the shared
        // SelfieSettings, not to this object.
        SelfieSettings.setSupportFrontFlash(supportedFlashModes != null && supportedFlashModes.size() != 0);

        // Only the exact string "FRONT_FACING" counts as front; any other value, null included,
        // gives false, because equals is called on the literal.
        frontFacing = "FRONT_FACING".equals(cameraConfig.getFacing());
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraConfig) {
        this.cameraConfig = cameraConfig;
    }

    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setFlashMode(CameraDelegater.FlashModeEnum flashMode) {
        this.flashMode = flashMode;
    }

    public void setCameraState(CameraStateEnum cameraState) {
        this.cameraState = cameraState;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onSwitchCamera() {
        // 预留回调
    }

    public void setTouchTakeEnabled(boolean touchTakeEnabled) {
        this.touchTakeEnabled = touchTakeEnabled;
    }

    @Override
    public void onPreviewStopping() {

    }

    @Override
    public void onPreviewStopped() {

    }

    public CameraStateEnum getCameraState() {
        return cameraState;
    }

    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        return aspectRatio;
    }

    public CameraDelegater.FlashModeEnum getFlashMode() {
        return flashMode;
    }

    public int getDelayLevel() {
        return delayLevel;
    }

    public MTCamera.CameraInfo getCameraConfig() {
        return cameraConfig;
    }

    public boolean isTouchTakeEnabled() {
        return touchTakeEnabled;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /**
     * Callers set BUSY and FREE themselves; nothing in this class changes the state.
     */
    public enum CameraStateEnum {
        FREE, BUSY
    }
}

/*
 * Base class for camera parts. MTCamera binds each instance to itself through attach while it is
 * being built, then calls the empty hooks, which subclasses override, as the host's lifecycle, the
 * camera, the preview layout, taps and auto focus change. The protected helpers reach the bound
 * camera, its info, the other parts registered on it, the host's Context and a main-thread
 * Handler.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

/**
 * A part of the camera with hooks for the host's lifecycle, the camera, the preview area, taps
 * and auto focus. MTCamera calls the hooks on the main thread.
 */
public abstract class CameraComponent {

    /**
     * Set by attach. findComponent and getContext dereference it without a check, so they need
     * attach to have run first.
     */
    private MTCamera camera;
    /**
     * Bound to the main looper, so post runs its Runnable on the main thread whatever thread calls
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    void attach(MTCamera camera) {
        this.camera = camera;
    }

    protected MTCamera getCamera() {
        return camera;
    }

    @Nullable
    protected MTCamera.CameraInfo getCameraInfo() {
        return camera == null ? null : camera.getCameraInfo();
    }

    /**
     * Another part of the same camera, or null.
     */
    @Nullable
    protected <T> T findComponent(Class<T> type) {
        // Scans the parts in registration order and returns the first one of the type, which can
        // be the caller itself.
        for (Object part : camera.getObserverManager().getParts()) {
            if (type.isInstance(part)) {
                return type.cast(part);
            }
        }
        return null;
    }

    /**
     * Angle between the picture and the screen, in degrees.
     */
    protected int getRotationOffset() {
        MTCamera.CameraInfo info = getCameraInfo();
        // Adding 360 keeps the result non-negative. Sensor 90 with device 270 gives (90 - 270 +
        // 360) % 360 = 180, and sensor 270 with device 90 also gives 180. The result is zero while
        // no camera is open.
        return info == null ? 0 : (info.getOrientation() - camera.getDeviceOrientation() + 360) % 360;
    }

    protected Context getContext() {
        return camera.getContainer().getContext();
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void onCreate(@NonNull ComponentHost host, @Nullable Bundle savedInstanceState) {
    }

    protected void onViewCreated(@NonNull ComponentHost host, @Nullable MTCameraLayout cameraLayout, Bundle savedInstanceState) {
    }

    protected void onStart(@NonNull ComponentHost host) {
    }

    protected void onStop(@NonNull ComponentHost host) {
    }

    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
    }

    protected void onPreviewReady() {
    }

    protected void onPreviewAreaChanged(@NonNull Rect previewBounds, @NonNull Rect displayBounds) {
    }

    protected void onDisplayAreaChanged(@NonNull Rect displayBounds, @NonNull Rect previewRect) {
    }

    /**
     * @param changed whether the tap is inside the preview
     */
    protected void onTap(MotionEvent event, MotionEvent e2, boolean changed) {
    }

    protected void onAutoFocusStart(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusFailed(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {
    }
}

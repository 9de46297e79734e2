/*
 * Runs the camera for one host, driven by the host forwarding its lifecycle, permission,
 * visibility and touch calls. The Builder's parts all go into one ObserverManager and are bound by
 * the interfaces they implement; every later notification filters that list by type, in
 * registration order. Opening checks the permission, picks a facing, gets a CameraInfo from the
 * CameraEngine that onCreate creates, lets CameraConfig fill in sizes and modes, and starts the
 * preview. The preview lays out the preview and picture rects and streams frames to the input and
 * display parts. A non-null cameraInfo means opened, and previewing gates frame delivery.
 */
package com.renvozo.library.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.camera.d.a.CameraAccessDeniedListener;
import com.renvozo.library.camera.d.a.CameraLayoutListener;
import com.renvozo.library.camera.d.a.CameraStateCallback;
import com.renvozo.library.camera.d.a.HostLifecycleListener;
import com.renvozo.library.camera.d.a.CameraGestureListener;
import com.renvozo.library.camera.d.a.PreviewFrameListener;
import com.renvozo.library.camera.d.a.PreviewPlacementListener;
import com.renvozo.library.camera.engine.CameraEngine;
import com.renvozo.library.camera.extension.callback.DisplayProcessor;
import com.renvozo.library.camera.extension.callback.FrameCallback;
import com.renvozo.library.camera.node.Node;
import com.renvozo.library.camera.observer.CameraObserver;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.camera.observer.listener.ActivityLifecycleObserver;
import com.renvozo.library.camera.observer.listener.CameraEventObserver;
import com.renvozo.library.camera.observer.listener.GestureObserver;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.library.renderarch.arch.input.camerainput.CameraInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera of one host (activity or fragment): follows the host's lifecycle, opens the camera
 * device with the sizes its CameraConfig picks, lays the preview out in the host's MTCameraLayout
 * and tells every part added through the builder what happens.
 */
public class MTCamera {

    private static final String TAG = "MTCamera";

    /**
     * Wraps the Builder's host and is what every lifecycle hook receives as its host.
     */
    private final CameraContainer container;
    /**
     * Holds every part once registration finishes. parts() scans it on each call, so notification
     * order is registration order.
     */
    private final ObserverManager observerManager = new ObserverManager();
    private final CameraConfig cameraConfig;
    /**
     * Together with permissionRequested, this limits the camera to asking for the permission once
     * per instance; later denials go to the listeners instead.
     */
    private final boolean requestPermission;
    /**
     * True opens the camera in onStart; onResume still opens it when it is closed.
     */
    private final boolean openOnStart;
    /**
     * Zero means no id, and findCameraLayout then searches the whole view tree.
     */
    private final int cameraLayoutId;
    /**
     * Null until onCreate; openCamera does nothing while it is null.
     */
    private CameraEngine engine;

    private MTCameraLayout cameraLayout;
    /**
     * Non-null exactly while a camera is open. isCameraOpened and most setters test it, and
     * closeCamera clears it.
     */
    private CameraInfo cameraInfo;
    /**
     * Replaced on every set and handed out only as copies, so callers cannot change the live
     * params.
     */
    private PreviewParams previewParams = new PreviewParams();
    /**
     * Null until the first successful open, then kept across closes so that a reopen after onPause
     * uses the same facing; switchCamera changes it.
     */
    private String facing;
    /**
     * Set before the engine starts streaming and cleared after it stops; deliverFrame drops frames
     * while it is false.
     */
    private boolean previewing;
    /**
     * True between onResume and onPause; a permission result only opens the camera while it is
     * set.
     */
    private boolean resumed;
    private boolean permissionRequested;
    private int cameraMode;
    /**
     * The last value from setDeviceOrientation, in degrees; components read it through
     * getRotationOffset.
     */
    private int deviceOrientation;
    /**
     * The last rects laid out; layoutPreview compares new rects with these to tell listeners what
     * changed.
     */
    private final Rect previewRect = new Rect();
    private final Rect pictureRect = new Rect();
    /**
     * Created on the first touch, from the camera layout's context.
     */
    private GestureDetector gestureDetector;
    /**
     * These three flags record what GestureListener saw during the current gesture; they are reset
     * on ACTION_DOWN and read on ACTION_UP.
     */
    private boolean tapped;
    private boolean longPressed;
    private boolean scrolled;

    private MTCamera(Builder builder) {
        container = new CameraContainer(builder.host);
        // Without a config the defaults apply: front camera, largest sizes, flash off.
        cameraConfig = builder.cameraConfig != null ? builder.cameraConfig : new CameraConfig();
        requestPermission = builder.requestPermission;
        openOnStart = builder.openOnStart;
        cameraLayoutId = builder.cameraLayoutId;
        Logger.setEnabled(builder.debug);
        // Every part is registered before any is bound, so a part that looks up others while being
        // bound sees the full set.
        for (Object part : builder.parts) {
            observerManager.add(part);
        }
        for (Object part : observerManager.getParts()) {
            bind(part);
        }
    }

    /**
     * The checks are independent, so a part that implements several interfaces is bound once for
     * each. CameraComponent and CameraInput get this camera rather than the manager.
     */
    private void bind(Object part) {
        if (part instanceof CameraObserver) {
            ((CameraObserver) part).bindObserverManager(observerManager);
        }
        if (part instanceof Node) {
            ((Node) part).bindNodeManager(observerManager);
        }
        if (part instanceof CameraComponent) {
            ((CameraComponent) part).attach(this);
        }
        if (part instanceof CameraStateCallback) {
            ((CameraStateCallback) part).bindObserverManager(observerManager);
        }
        if (part instanceof CameraAccessDeniedListener) {
            ((CameraAccessDeniedListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof HostLifecycleListener) {
            ((HostLifecycleListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof CameraLayoutListener) {
            ((CameraLayoutListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof CameraGestureListener) {
            ((CameraGestureListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof PreviewPlacementListener) {
            ((PreviewPlacementListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof FrameCallback) {
            ((FrameCallback) part).bindObserverManager(observerManager);
        }
        if (part instanceof DisplayProcessor) {
            ((DisplayProcessor) part).bindObserverManager(observerManager);
        }
        if (part instanceof PreviewFrameListener) {
            ((PreviewFrameListener) part).bindObserverManager(observerManager);
        }
        if (part instanceof CameraInput) {
            ((CameraInput) part).setCamera(this);
        }
    }

    /**
     * Builds a fresh list on every call, keeping the manager's order; an empty list means no part
     * of that type.
     */
    private <T> List<T> parts(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object part : observerManager.getParts()) {
            if (type.isInstance(part)) {
                result.add(type.cast(part));
            }
        }
        return result;
    }

    public ObserverManager getObserverManager() {
        return observerManager;
    }

    public CameraContainer getContainer() {
        return container;
    }

    // ---------------------------------------------------------------- host lifecycle

    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The engine exists only from here on, so openCamera returns early before onCreate.
        engine = new CameraEngine(container.getContext());
        // Each lifecycle hook notifies the listener types in the same order:
        // HostLifecycleListener, then ActivityLifecycleObserver, then CameraComponent where it has
        // the hook.
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onCreate(container, savedInstanceState);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onCreate(container, savedInstanceState);
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onCreate(container, savedInstanceState);
        }
    }

    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // May be null when the view holds no MTCameraLayout. Components still get onViewCreated
        // with null, and layoutPreview does nothing until a layout exists.
        cameraLayout = findCameraLayout(rootView);
        if (cameraLayout != null) {
            // The layout gets the camera before the listeners hear of it.
            cameraLayout.setCamera(this);
            for (CameraLayoutListener part : parts(CameraLayoutListener.class)) {
                part.onCameraLayoutFound(cameraLayout);
            }
        }
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onViewCreated(container, savedInstanceState);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onViewCreated(container, savedInstanceState);
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onViewCreated(container, cameraLayout, savedInstanceState);
        }
    }

    private MTCameraLayout findCameraLayout(View view) {
        if (view == null) {
            return null;
        }
        // The id lookup comes first. If it finds nothing, or finds a view of another type, the
        // depth-first search below runs instead.
        if (cameraLayoutId != 0) {
            View found = view.findViewById(cameraLayoutId);
            if (found instanceof MTCameraLayout) {
                return (MTCameraLayout) found;
            }
        }
        // The view itself is checked before its children, and children are checked in index order,
        // so the first MTCameraLayout in that order wins.
        if (view instanceof MTCameraLayout) {
            return (MTCameraLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                MTCameraLayout layout = findCameraLayout(group.getChildAt(index));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }

    public void onStart() {
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onStart(container);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onStart(container);
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onStart(container);
        }
        // Components hear onStart before the camera opens, so they are set up before
        // onCameraOpened arrives.
        if (openOnStart) {
            openCamera();
        }
    }

    public void onResume() {
        resumed = true;
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onResume(container);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onResume(container);
        }
        // Opens the camera if it is still closed, either because openOnStart is false or because
        // an earlier open did not succeed. Otherwise it restarts a stopped preview, and an open
        // camera that is previewing is left as it is.
        if (!isCameraOpened()) {
            openCamera();
        } else if (!previewing) {
            startPreview();
        }
    }

    public void onPause() {
        resumed = false;
        // resumed is cleared first, so a late permission result cannot reopen the camera. The
        // camera also closes before the pause listeners run, so they see it closed.
        closeCamera();
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onPause(container);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onPause(container);
        }
    }

    public void onStop() {
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onStop(container);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onStop(container);
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onStop(container);
        }
    }

    public void onDestroy() {
        // closeCamera does nothing if onPause already closed the camera. onCameraReleased comes
        // last, after the lifecycle listeners.
        closeCamera();
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onDestroy(container);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onDestroy(container);
        }
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.onCameraReleased();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (HostLifecycleListener part : parts(HostLifecycleListener.class)) {
            part.onSaveInstanceState(container, outState);
        }
        for (ActivityLifecycleObserver part : parts(ActivityLifecycleObserver.class)) {
            part.onSaveInstanceState(container, outState);
        }
    }

    /**
     * A granted camera permission opens the camera when the host is resumed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array, so mismatched lengths never index past either one.
        // A second matching entry finds the camera open and is skipped.
        for (int index = 0; index < permissions.length && index < grantResults.length; index++) {
            if (Manifest.permission.CAMERA.equals(permissions[index])
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED && resumed && !isCameraOpened()) {
                openCamera();
            }
        }
        // Components hear the result whether or not the camera opened.
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The host became visible again: the preview restarts when the camera is open.
     */
    public void onVisibilityChanged() {
        // onVisibilityChanged and onHiddenChanged only start and stop the preview; the device
        // stays open throughout.
        if (isCameraOpened() && !previewing) {
            startPreview();
        }
    }

    /**
     * The host was hidden: the preview stops, the camera stays open.
     */
    public void onHiddenChanged() {
        stopPreview();
    }

    // ---------------------------------------------------------------- camera device

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(container.getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the facing the config picks (on later opens, the current one), then starts the
     * preview. Without the camera permission the security listeners are told, and the permission
     * is asked for once when the builder allows it.
     */
    private void openCamera() {
        // Nothing happens, and no callback runs, when the camera is already open or the engine
        // does not exist yet.
        if (engine == null || isCameraOpened()) {
            return;
        }
        if (!hasCameraPermission()) {
            Logger.warn(TAG, "Camera permission denied.");
            // The first missing permission, with requestPermission on, asks the host with request
            // code 1 and returns without telling anyone; the answer must then reach
            // onRequestPermissionsResult. Any later attempt, or any attempt with asking turned
            // off, reports the denial and the error string instead.
            if (requestPermission && !permissionRequested) {
                permissionRequested = true;
                container.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }
            for (CameraAccessDeniedListener part : parts(CameraAccessDeniedListener.class)) {
                part.onAccessDenied();
            }
            notifyOpenFailed("CAMERA_PERMISSION_DENIED");
            return;
        }
        // On the first open the config is asked with change false and toFront true, and the
        // default config then returns FRONT. Later opens reuse facing.
        String wanted = facing != null ? facing : cameraConfig.configDefaultCamera(false, true);
        // Falls back to the other facing when the device lacks the wanted one. Whether the
        // fallback opens is up to engine.open, and a null result is reported as OPEN_CAMERA_ERROR
        // below.
        if (!engine.hasCamera(wanted)) {
            wanted = Facing.FRONT.equals(wanted) ? Facing.BACK : Facing.FRONT;
        }
        CameraInfo info = engine.open(wanted);
        if (info == null) {
            notifyOpenFailed("OPEN_CAMERA_ERROR");
            return;
        }
        // facing and cameraInfo are set only after a successful open, so a failure leaves the
        // camera closed and the last facing unchanged.
        facing = wanted;
        cameraInfo = info;
        // Sizes and modes are filled in before any open callback runs, so the callbacks see the
        // configured CameraInfo.
        applyConfig(info);
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.onCameraOpenSuccess(this, info);
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onCameraOpened(this, info);
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onCameraOpened(this, info);
        }
        // Every successful open ends with the preview started.
        startPreview();
    }

    private void notifyOpenFailed(String error) {
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.onCameraOpenFailed(error);
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onCameraOpenFailed(error);
        }
    }

    /**
     * The picture size is chosen first because configPreviewSize receives it. A flash mode is kept
     * only when the engine accepts it, and a focus mode only when it is in the supported list;
     * otherwise the info keeps its previous value.
     */
    private void applyConfig(CameraInfo info) {
        info.pictureSize = cameraConfig.configPictureSize(info);
        info.previewSize = cameraConfig.configPreviewSize(info, info.pictureSize);
        String flashMode = cameraConfig.configFlashMode(info);
        if (flashMode != null && engine.setFlashMode(flashMode)) {
            info.flashMode = flashMode;
        }
        String focusMode = cameraConfig.configFocusMode(info);
        if (focusMode != null && info.supportedFocusModes.contains(focusMode)) {
            info.focusMode = focusMode;
        }
        // The config works on a copy, so it cannot change the live params unless it returns them;
        // a null result keeps the current params.
        PreviewParams params = cameraConfig.configPreviewParams(previewParams.copy());
        if (params != null) {
            previewParams = params;
        }
        info.aspectRatio = previewParams.aspectRatio;
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onCameraInfoUpdated(info);
        }
    }

    public void startPreview() {
        // Needs an open camera and does nothing when already previewing, so repeated calls have no
        // effect.
        if (cameraInfo == null || previewing) {
            return;
        }
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.beforeCameraStartPreview(cameraInfo);
        }
        // Set before the engine starts, so deliverFrame accepts the very first frames the listener
        // receives.
        previewing = true;
        engine.startPreview(cameraInfo.previewSize, new CameraEngine.FrameListener() {
            // A fresh listener is made for each startPreview, so each preview start reports its
            // own first frame.
            private boolean first = true;

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                deliverFrame(data, width, height, first);
                first = false;
            }
        });
        // Frame callbacks get the sensor orientation of the open camera.
        for (FrameCallback part : parts(FrameCallback.class)) {
            part.onDisplayOrientationChanged(cameraInfo.orientation);
        }
        // Laid out after the preview starts, once previewSize is set; the layout does nothing
        // while the layout view has no width yet.
        layoutPreview();
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.afterCameraStartPreview();
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onPreviewStart();
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onPreviewReady();
        }
    }

    /**
     * Frames that arrive after stopPreview are dropped.
     */
    private void deliverFrame(byte[] data, int width, int height, boolean first) {
        if (!previewing) {
            return;
        }
        // Front-camera frames are marked as mirrored for the inputs.
        boolean mirror = Facing.FRONT.equals(facing);
        for (CameraInput input : parts(CameraInput.class)) {
            input.onPreviewFrame(data, width, height, cameraInfo.orientation, mirror);
        }
        // Display processors receive raw frames only when they ask for them, but all of them hear
        // onFirstFrameShown.
        for (DisplayProcessor part : parts(DisplayProcessor.class)) {
            if (part.wantsPreviewFrames()) {
                part.onPreviewFrame(data, width, height);
            }
        }
        // The first-frame notifications come after that frame has already been handed to the
        // inputs and processors.
        if (first) {
            for (CameraStateCallback part : parts(CameraStateCallback.class)) {
                part.onFirstFrameAvailable();
            }
            for (CameraEventObserver part : parts(CameraEventObserver.class)) {
                part.onFirstFrameAvailable();
            }
            for (DisplayProcessor part : parts(DisplayProcessor.class)) {
                part.onFirstFrameShown();
            }
        }
    }

    public void stopPreview() {
        if (!previewing) {
            return;
        }
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.beforeCameraStopPreview();
        }
        // The engine stops before previewing is cleared and before the after callbacks run.
        engine.stopPreview();
        previewing = false;
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.afterCameraStopPreview();
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onPreviewStop();
        }
    }

    public void closeCamera() {
        // Closing a closed camera does nothing.
        if (!isCameraOpened()) {
            return;
        }
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.beforeCameraClose();
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onCameraClosing();
        }
        // The preview stops inside the close, with its own before and after callbacks, nested
        // between beforeCameraClose and afterCameraClose.
        stopPreview();
        engine.close();
        // Clearing cameraInfo is what marks the camera closed; facing is kept for the next open.
        cameraInfo = null;
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.afterCameraClose();
        }
        for (CameraEventObserver part : parts(CameraEventObserver.class)) {
            part.onCameraClosed();
        }
    }

    /**
     * Closes the open camera and opens the other facing, when the device has it.
     */
    public void switchCamera() {
        if (!isCameraOpened()) {
            return;
        }
        // Needs an open camera and a device with the other facing; otherwise nothing happens and
        // no switch callback runs.
        String other = Facing.FRONT.equals(facing) ? Facing.BACK : Facing.FRONT;
        if (!engine.hasCamera(other)) {
            return;
        }
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.beforeSwitchCamera();
        }
        closeCamera();
        // facing is set between the close and the open, so openCamera opens the other side.
        // afterSwitchCamera runs even when that open fails, and facing has already changed by
        // then.
        facing = other;
        openCamera();
        for (CameraStateCallback part : parts(CameraStateCallback.class)) {
            part.afterSwitchCamera();
        }
    }

    public boolean isCameraOpened() {
        return cameraInfo != null;
    }

    public boolean isFrontCameraOpened() {
        // Reads the facing the engine reported in CameraInfo, not the facing field.
        return cameraInfo != null && Facing.FRONT.equals(cameraInfo.facing);
    }

    public boolean isPreviewing() {
        return previewing;
    }

    @Nullable
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * The camera mode asked by the host: 0 photo, 1 video.
     */
    public void setCameraMode(int mode) {
        // Only stored; nothing here reacts to the mode.
        cameraMode = mode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void startRecording() {
        // Only switches the mode to 1, video.
        setCameraMode(1);
    }

    public boolean setFlashMode(String flashMode) {
        // The mode must be in the supported list and also be accepted by the engine; the info
        // changes only when both hold.
        if (cameraInfo == null || !cameraInfo.supportedFlashModes.contains(flashMode)) {
            return false;
        }
        if (!engine.setFlashMode(flashMode)) {
            return false;
        }
        cameraInfo.flashMode = flashMode;
        return true;
    }

    public boolean setZoom(float zoom) {
        if (cameraInfo == null || !cameraInfo.isZoomSupported()) {
            return false;
        }
        // Clamped into the zoom range: with maxZoom 4, a zoom of 6 becomes 4 and -1 becomes 0. The
        // clamped value is kept in cameraInfo.
        cameraInfo.zoom = Math.max(cameraInfo.minZoom, Math.min(cameraInfo.maxZoom, zoom));
        return true;
    }

    public boolean isAutoFocusSupported() {
        // True when the open camera lists the "auto" focus mode.
        return cameraInfo != null && cameraInfo.supportedFocusModes.contains("auto");
    }

    public boolean isFaceFocusSupported() {
        // Gives the same answer as isAutoFocusSupported.
        return isAutoFocusSupported();
    }

    public void setMeteringAreas(@Nullable List<Area> areas) {
        // Ignored while the camera is closed.
        if (cameraInfo != null) {
            cameraInfo.meteringAreas = areas;
        }
    }

    /**
     * Focuses on the areas; the components hear the start and the result.
     */
    public void autoFocus(@Nullable List<Area> focusAreas, @Nullable List<Area> meteringAreas) {
        if (cameraInfo == null) {
            return;
        }
        // The areas are stored on cameraInfo before the engine is asked, replacing any earlier
        // areas, even with null.
        cameraInfo.focusAreas = focusAreas;
        cameraInfo.meteringAreas = meteringAreas;
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onAutoFocusStart(this);
        }
        // engine.autoFocus returns its result directly, so within this call each component hears
        // onAutoFocusStart and then either success or failure.
        boolean success = engine.autoFocus();
        for (CameraComponent part : parts(CameraComponent.class)) {
            if (success) {
                part.onAutoFocusSuccess(this);
            } else {
                part.onAutoFocusFailed(this);
            }
        }
    }

    // ---------------------------------------------------------------- preview layout

    public PreviewParams getCurrentPreviewParams() {
        // Returns a copy, so changing it has no effect until it is passed to setPreviewParams.
        return previewParams.copy();
    }

    /**
     * Applies new preview params; a new aspect ratio is told before and after it is laid out.
     */
    public void setPreviewParams(PreviewParams params) {
        AspectRatio oldRatio = previewParams.aspectRatio;
        // A null new ratio counts as no change, and the preview is then laid out at full height.
        // The before callback still sees the old params in force.
        boolean ratioChanged = params.aspectRatio != null && !params.aspectRatio.equals(oldRatio);
        if (ratioChanged) {
            for (CameraStateCallback part : parts(CameraStateCallback.class)) {
                part.beforeAspectRatioChanged(oldRatio, params.aspectRatio);
            }
        }
        // Stored as a copy, so later changes to the caller's object do not reach the camera.
        previewParams = params.copy();
        if (cameraInfo != null) {
            cameraInfo.aspectRatio = previewParams.aspectRatio;
        }
        // Runs even when nothing changed; it does nothing while the camera is closed or the layout
        // is not measured.
        layoutPreview();
        if (ratioChanged) {
            for (CameraStateCallback part : parts(CameraStateCallback.class)) {
                part.afterAspectRatioChanged(params.aspectRatio);
            }
        }
    }

    /**
     * Device rotation in degrees, from the host.
     */
    public void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
        // Frame callbacks hear every value, even one that has not changed.
        for (FrameCallback part : parts(FrameCallback.class)) {
            part.onDeviceOrientationChanged(orientation);
        }
    }

    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    /**
     * Places the preview in the camera layout: full width, the height that the aspect ratio asks
     * (the whole layout for full screen), at the params' top margin or centred. The picture
     * covers the preview with the preview size's ratio.
     */
    void layoutPreview() {
        // Skipped until there is a camera layout with a width and an open camera; startPreview and
        // setPreviewParams call it again later.
        if (cameraLayout == null || cameraInfo == null || cameraLayout.getWidth() == 0) {
            return;
        }
        int width = cameraLayout.getWidth();
        int height = cameraLayout.getHeight();
        AspectRatio ratio = previewParams.aspectRatio;
        // Worked example on a 1080x1920 layout. 4:3 is stored as AspectRatio(3, 4), so
        // previewHeight = round(1080 * 4 / 3) = 1440, while 16:9 gives round(1080 * 16 / 9) =
        // 1920, capped at the layout height. FULL_SCREEN is tested before the division, so its
        // zero width is never divided by.
        int previewHeight = ratio == null || ratio.equals(AspectRatios.FULL_SCREEN) ? height
                : Math.min(height, Math.round(width * ratio.height / (float) ratio.width));
        // Centred, the 1440-high preview gets top (1920 - 1440) / 2 = 240 and spans 240 to 1680.
        // With alignment 1 it starts at marginTop instead, and its bottom is clipped to the
        // layout.
        int top = previewParams.alignment == 1 ? previewParams.marginTop : (height - previewHeight) / 2;
        Rect preview = new Rect(0, top, width, Math.min(height, top + previewHeight));

        Size size = cameraInfo.previewSize;
        // The preview size's long side is divided by its short side, so the orientation of the
        // size does not matter: 1440x1080 gives 1.333. 4:3 is assumed when no size is set.
        float pictureRatio = size == null ? 4f / 3f : Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
        int pictureWidth = width;
        int pictureHeight = Math.round(width * pictureRatio);
        // The picture starts at full width and grows to cover the preview when it is too short.
        // Full screen gives a 1920-high preview, and 1440 < 1920, so the picture becomes 1440 wide
        // and 1920 high.
        if (pictureHeight < preview.height()) {
            pictureHeight = preview.height();
            pictureWidth = Math.round(pictureHeight / pictureRatio);
        }
        // Centred on the preview, and it may be wider than the layout: the full-screen example
        // gives left 540 - 720 = -180 and right 1260. Right and bottom add the full size minus the
        // half, so odd sizes keep their exact width and height.
        Rect picture = new Rect(preview.centerX() - pictureWidth / 2, preview.centerY() - pictureHeight / 2,
                preview.centerX() + pictureWidth - pictureWidth / 2, preview.centerY() + pictureHeight - pictureHeight / 2);

        // Compared with the last layout before the cached rects are replaced.
        boolean previewChanged = !preview.equals(previewRect);
        boolean pictureChanged = !picture.equals(pictureRect);
        previewRect.set(preview);
        pictureRect.set(picture);
        // The preview expressed in the picture's own coordinates, from 0 to 1 when the picture
        // covers it. The full-screen example gives left 180 / 1440 = 0.125 and right 1260 / 1440 =
        // 0.875, and the 4:3 example gives 0 to 1.
        RectF display = new RectF((preview.left - picture.left) / (float) picture.width(),
                (preview.top - picture.top) / (float) picture.height(),
                (preview.right - picture.left) / (float) picture.width(),
                (preview.bottom - picture.top) / (float) picture.height());
        // The layout view gets the preview rect before any listener is told.
        cameraLayout.setPreviewRect(preview);
        for (PreviewPlacementListener part : parts(PreviewPlacementListener.class)) {
            // Each listener gets its own Rect copies, so changing one touches neither the other
            // listeners nor the cached rects.
            part.onPreviewPlaced(display, previewChanged, new Rect(preview), pictureChanged, new Rect(picture));
        }
        for (CameraLayoutListener part : parts(CameraLayoutListener.class)) {
            part.onPreviewRectChanged(cameraLayout, new Rect(preview), new Rect(picture));
        }
        for (CameraComponent part : parts(CameraComponent.class)) {
            part.onPreviewAreaChanged(new Rect(preview), new Rect(picture));
            // The picture rect is passed as displayBounds, and the preview rect comes second.
            part.onDisplayAreaChanged(new Rect(picture), new Rect(preview));
        }
    }

    public Rect getPreviewRect() {
        // A copy; it is an empty Rect until the first layout.
        return new Rect(previewRect);
    }

    // ---------------------------------------------------------------- touches

    /**
     * A touch on the camera layout: every event goes to the gesture parts, and so does each
     * gesture that Android's GestureDetector recognises in the events; a tap is told as a tap.
     */
    boolean dispatchTouchEvent(MotionEvent event, @Nullable MotionEvent down) {
        // The detector is created lazily from the camera layout, so touches need a layout to have
        // been found.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(cameraLayout.getContext(), new GestureListener());
        }
        // Flags left over from the last gesture are cleared at each new touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tapped = false;
            longPressed = false;
            scrolled = false;
        }
        boolean handled = false;
        // Results are combined with |=, which does not short-circuit, so every part sees every
        // event even after one has handled it.
        for (CameraGestureListener part : parts(CameraGestureListener.class)) {
            handled |= part.onTouchEvent(event);
        }
        for (GestureObserver part : parts(GestureObserver.class)) {
            handled |= part.onTouchEvent(event);
        }
        // The detector runs after the raw event has gone out but before the ACTION_UP handling
        // below. On the up event, onSingleTapUp has therefore already set tapped by the time it is
        // read.
        handled |= gestureDetector.onTouchEvent(event);
        // The up handling needs the gesture's down event from the caller. Without it, or on
        // ACTION_CANCEL, no tap, scroll end or long-press end is reported.
        if (down != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Vertical when the finger moved more in y than in x: down at (100, 100) and up at
            // (110, 300) counts as vertical.
            boolean vertical = Math.abs(event.getY() - down.getY()) > Math.abs(event.getX() - down.getX());
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onUp(event);
                if (longPressed) {
                    handled |= part.onLongPressUp(event);
                }
                if (scrolled) {
                    part.onScrollFinished(down, event, vertical);
                }
                if (tapped) {
                    // Gesture parts hear a tap twice: once with both events and once with the up
                    // point.
                    handled |= part.onTap(down, event);
                    part.onTap(new PointF(event.getX(), event.getY()), event);
                }
            }
            if (tapped) {
                for (GestureObserver part : parts(GestureObserver.class)) {
                    part.onTap(new PointF(event.getX(), event.getY()), event);
                }
                for (CameraComponent part : parts(CameraComponent.class)) {
                    // Components learn whether the up point lies inside the last laid-out preview
                    // rect.
                    part.onTap(down, event, previewRect.contains((int) event.getX(), (int) event.getY()));
                }
            }
        }
        return handled;
    }

    /**
     * Hands the gestures that GestureDetector recognises to the gesture parts; a fling goes on as
     * a fling and as a fling in its main direction.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Each callback passes the event to every gesture part and returns whether any of them
         * handled it.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onDown(event);
            }
            return handled;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // Recorded so that the following ACTION_UP also reports onLongPressUp.
            longPressed = true;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                part.onLongPress(event);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onDoubleTap(event);
            }
            return handled;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onDoubleTapEvent(event);
            }
            return handled;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onSingleTapConfirmed(event);
            }
            return handled;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // The only place a tap is recorded; dispatchTouchEvent reads it on the same up event.
            tapped = true;
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onSingleTapUp(event);
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
            // Recorded so that ACTION_UP reports onScrollFinished once the finger lifts.
            scrolled = true;
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onScroll(down, event, distanceX, distanceY);
            }
            return handled;
        }

        @Override
        public boolean onFling(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
            boolean handled = false;
            for (CameraGestureListener part : parts(CameraGestureListener.class)) {
                handled |= part.onFling(down, event, velocityX, velocityY);
                // Horizontal wins only when its speed is strictly larger: velocityX -1200 with
                // velocityY 300 gives right-to-left. Equal speeds count as vertical, and a
                // positive velocityY means top-to-bottom.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    handled |= velocityX > 0 ? part.onFlingFromLeftToRight(down, event, velocityX, velocityY) : part.onFlingFromRightToLeft(down, event, velocityX, velocityY);
                } else {
                    handled |= velocityY > 0 ? part.onFlingFromTopToBottom(down, event, velocityX, velocityY) : part.onFlingFromBottomToTop(down, event, velocityX, velocityY);
                }
            }
            return handled;
        }
    }

    // ---------------------------------------------------------------- types

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            // Any two sizes with the same width and height are equal, including a PreviewSize and
            // a PictureSize.
            return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
        }

        @Override
        public int hashCode() {
            // 1920x1080 hashes to 1920 * 31 + 1080 = 60600.
            return width * 31 + height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static class PreviewSize extends Size {
        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Size {
        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Camera facings, as the config and the camera info name them.
     */
    public interface Facing {
        /**
         * These exact strings are what openCamera compares the facing field and the config's
         * result against.
         */
        String FRONT = "FRONT_FACING";
        String BACK = "BACK_FACING";
    }

    /**
     * A focus or metering area in [-1000, 1000] camera space.
     */
    public static class Area {
        public final int weight;
        public final Rect rect;

        public Area(int weight, Rect rect) {
            this.weight = weight;
            this.rect = rect;
        }
    }

    /**
     * An installed program known to block the camera.
     */
    public static class SecurityProgram {
        public final String packageName;

        public SecurityProgram(String packageName) {
            this.packageName = packageName;
        }
    }

    public enum CameraState {
        IDLE, OPENED, PREVIEWING
    }

    /**
     * Aspect ratio of the preview, width:height in portrait.
     */
    public static class AspectRatio {
        public final int width;
        public final int height;

        public AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            // Compared by value, so setPreviewParams and layoutPreview can match any instance
            // against the constants.
            return o instanceof AspectRatio && ((AspectRatio) o).width == width && ((AspectRatio) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }

        @Override
        public String toString() {
            // Prints width and height as stored, so RATIO_4_3 prints 3:4.
            return width + ":" + height;
        }
    }

    /**
     * The aspect ratios: full screen (the whole layout), 16:9, 4:3 and 1:1.
     */
    public static class AspectRatios {
        /**
         * Zero by zero marks full screen; layoutPreview checks it with equals before any division.
         */
        public static final AspectRatio FULL_SCREEN = new AspectRatio(0, 0);
        /**
         * Stored portrait-first, so 16:9 is 9 wide and 16 high.
         */
        public static final AspectRatio RATIO_16_9 = new AspectRatio(9, 16);
        public static final AspectRatio RATIO_4_3 = new AspectRatio(3, 4);
        public static final AspectRatio RATIO_1_1 = new AspectRatio(1, 1);
    }

    /**
     * Where the preview goes in the camera layout.
     */
    public static class PreviewParams {
        /** 1 puts the preview at marginTop; 0 centres it. */
        public int alignment;
        public int marginTop;
        /**
         * New params centre a 4:3 preview with no margin.
         */
        public AspectRatio aspectRatio = AspectRatios.RATIO_4_3;

        PreviewParams copy() {
            PreviewParams params = new PreviewParams();
            params.alignment = alignment;
            params.marginTop = marginTop;
            // The AspectRatio instance is shared, but its fields are final, so the copy stays
            // independent.
            params.aspectRatio = aspectRatio;
            return params;
        }
    }

    /**
     * What the opened camera supports and what is set on it.
     */
    public static class CameraInfo {
        final String facing;
        /**
         * Sensor orientation in degrees; it is sent with frames, to the display orientation
         * callback and used by getRotationOffset.
         */
        final int orientation;
        final List<PreviewSize> supportedPreviewSizes;
        final List<PictureSize> supportedPictureSizes;
        final List<String> supportedFlashModes;
        final List<String> supportedFocusModes;
        final float minZoom;
        final float maxZoom;
        /**
         * Set only by setZoom, which clamps it into minZoom to maxZoom.
         */
        float zoom;
        /**
         * Filled in by applyConfig from the CameraConfig after the open.
         */
        PreviewSize previewSize;
        PictureSize pictureSize;
        String flashMode;
        String focusMode;
        AspectRatio aspectRatio;
        /**
         * Replaced by autoFocus and setMeteringAreas, and may be null.
         */
        List<Area> focusAreas;
        List<Area> meteringAreas;

        public CameraInfo(String facing, int orientation, List<PreviewSize> previewSizes, List<PictureSize> pictureSizes,
                          List<String> flashModes, List<String> focusModes, float maxZoom) {
            this.facing = facing;
            this.orientation = orientation;
            this.supportedPreviewSizes = previewSizes;
            this.supportedPictureSizes = pictureSizes;
            // Null mode lists become empty lists, so the contains checks in MTCamera see an
            // unsupported mode instead of failing.
            this.supportedFlashModes = flashModes == null ? Collections.<String>emptyList() : flashModes;
            this.supportedFocusModes = focusModes == null ? Collections.<String>emptyList() : focusModes;
            // Always 0, so zoom counts as supported whenever maxZoom is above 0.
            this.minZoom = 0;
            this.maxZoom = maxZoom;
        }

        public String getFacing() {
            return facing;
        }

        public int getOrientation() {
            return orientation;
        }

        public List<PreviewSize> getSupportedPreviewSizes() {
            return supportedPreviewSizes;
        }

        public List<PictureSize> getSupportedPictureSizes() {
            return supportedPictureSizes;
        }

        public List<String> getSupportedFlashModes() {
            return supportedFlashModes;
        }

        public PreviewSize getPreviewSize() {
            return previewSize;
        }

        public PictureSize getPictureSize() {
            return pictureSize;
        }

        public String getFlashMode() {
            return flashMode;
        }

        public AspectRatio getAspectRatio() {
            return aspectRatio;
        }

        public boolean isZoomSupported() {
            return maxZoom > minZoom;
        }

        public float getMinZoom() {
            return minZoom;
        }

        public float getMaxZoom() {
            return maxZoom;
        }

        public float getZoom() {
            return zoom;
        }
    }

    /**
     * Picks the camera and its settings when a camera opens; hosts override what they choose.
     */
    public static class CameraConfig {

        /**
         * @param change  whether the facing is asked for by a switch
         * @param toFront the facing asked for by default
         */
        protected String configDefaultCamera(boolean change, boolean toFront) {
            // With the arguments openCamera passes, false and true, the default picks the front
            // camera.
            return toFront ? Facing.FRONT : Facing.BACK;
        }

        protected PreviewParams configPreviewParams(@NonNull PreviewParams supported) {
            // Returns the copy it receives, so by default the params stay unchanged.
            return supported;
        }

        protected String configFlashMode(@NonNull CameraInfo info) {
            // Flash starts off, and applyConfig keeps it only when the engine accepts it.
            return "off";
        }

        protected String configFocusMode(@NonNull CameraInfo info) {
            // Null leaves the focus mode unset.
            return null;
        }

        protected PictureSize configPictureSize(@NonNull CameraInfo info) {
            return largest(info.getSupportedPictureSizes());
        }

        protected PreviewSize configPreviewSize(@NonNull CameraInfo info, @Nullable PictureSize pictureSize) {
            // By default the picture size is not used; the largest preview size is picked on its
            // own.
            return largest(info.getSupportedPreviewSizes());
        }

        /**
         * Compares by pixel count: 1920x1080 (2073600) beats 1440x1080 (1555200). Ties keep the
         * earlier size because the test is strict, and an empty list gives null.
         */
        private static <T extends Size> T largest(List<T> sizes) {
            T best = null;
            for (T size : sizes) {
                if (best == null || size.width * size.height > best.width * best.height) {
                    best = size;
                }
            }
            return best;
        }
    }

    /**
     * Builds an MTCamera for a host (an Activity or a support Fragment) from its parts.
     */
    public static class Builder {
        private final Object host;
        private final List<Object> parts = new ArrayList<>();
        private CameraConfig cameraConfig;
        /**
         * By default the camera asks for its permission, opens in onStart, leaves debug logging
         * off and searches for its layout.
         */
        private boolean requestPermission = true;
        private boolean openOnStart = true;
        private boolean debug;
        private int cameraLayoutId;

        public Builder(Object host) {
            this.host = host;
        }

        /**
         * Adds a part: any listener, component or input of the camera. Null is ignored.
         */
        public Builder addPart(Object part) {
            if (part != null) {
                parts.add(part);
            }
            return this;
        }

        public Builder setCameraConfig(CameraConfig config) {
            cameraConfig = config;
            return this;
        }

        /**
         * Whether the camera asks for the camera permission itself when it is missing.
         */
        public Builder setRequestPermission(boolean requestPermission) {
            this.requestPermission = requestPermission;
            return this;
        }

        /**
         * Whether the camera opens in the host's onStart (true) or onResume (false).
         */
        public Builder setOpenOnStart(boolean openOnStart) {
            this.openOnStart = openOnStart;
            return this;
        }

        /**
         * Debug logging of the camera library.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Id of the MTCameraLayout in the host's view; without one the first MTCameraLayout found
         * is used.
         */
        public Builder setCameraLayoutId(int cameraLayoutId) {
            this.cameraLayoutId = cameraLayoutId;
            return this;
        }

        public MTCamera build() {
            // All of the builder's settings and parts go into the new camera, which binds the
            // parts to itself.
            return new MTCamera(this);
        }
    }
}

/*
 * Turns pinch-scale gestures into camera zoom steps and reports them to an optional ZoomListener.
 * onCameraOpened stores the camera and its info and unlocks zoom. onCameraClosing and
 * onCameraOpenFailed lock it again; onScale still tracks the gesture while locked but stops
 * calling setZoom. A pinch goes through onScaleBegin, then a run of onScale calls, then
 * onScaleEnd. Every other gesture callback returns false, which leaves the event unconsumed.
 */
package com.renvozo.library.camera.component;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.camera.observer.listener.CameraEventObserver;
import com.renvozo.library.camera.observer.listener.GestureObserver;

public class BaseCameraComponent implements CameraEventObserver, GestureObserver {

	private MTCamera camera;

	private MTCamera.CameraInfo cameraParams;

	private ObserverManager cameraManager;

	/** {@code true}以启用缩放 */
	private boolean enabled;

	/** {@code true}支持前相机设备上的缩放 */
	private boolean supportsFrontFacing;

	private ZoomListener zoomListener;
	private boolean zoomLocked;
	/**
	 * Scale accumulated since the last applied zoom step, where 1 means no pending change. It is
	 * reset to 1 on each preview start and after each step.
	 */
	private float zoomLevel;


	@Override
	public void onCameraInfoUpdated(MTCamera.CameraInfo cameraParams) {
	}

	@Override
	public void onCameraError(String cameraId) {
	}

	@Override
	public void onScaleEnd() {
		if (zoomListener != null) {
			zoomListener.onZoomEnd();
		}
	}

	@Override
	public void onStateChanged(@NonNull MTCamera.CameraState oldState, @NonNull MTCamera.CameraState newState) {
	}

	@Override
	public void onStateReady(@NonNull MTCamera.CameraState state) {

	}

	@Override
	public void onCameraClosed() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returning false rejects the pinch, so onZoomStart fires only when zoom can be applied. The
	 * enabled flag, zoom support and, for a front-facing camera, supportsFrontFacing must all
	 * hold.
	 */
	@Override
	public boolean onScaleBegin() {
		MTCamera.CameraInfo cameraParams = this.cameraParams;
		if (!isEnabled() || cameraParams == null) {
			return false;
		}
		if (!cameraParams.isZoomSupported()) {
			return false;
		}

		// Front: Special processing
		if ("FRONT_FACING".equals(cameraParams.getFacing())) {
			if (!supportsFrontFacing) {
				return false;
			}
		}
		if (zoomListener != null) {
			zoomListener.onZoomStart();
		}
		return true;
	}


	@Override
	public void onPreviewStart() {
		zoomLevel = 1.0f;
	}

	@Override
	public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onMultiScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onLongPressUp(MotionEvent e1) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onMultiDown(MotionEvent e1, MotionEvent e2) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e1) {

	}

	@Override
	public void onTap(PointF point, MotionEvent motionEvent) {

	}

	@Override
	public void onScrollFinished(MotionEvent e1, MotionEvent e2, boolean scrollIsVertical) {

	}

	@Override
	public void onCameraClosing() {
		// Blocks setZoom while the camera shuts down; onCameraOpened clears the flag.
		zoomLocked = true;
	}

	@Override
	public void onFirstFrameAvailable() {
	}

	@Override
	public void onPreviewStop() {

	}

	@Override
	public void onBeforeTakePicture() {

	}

	@Override
	public void onAfterTakePicture() {
	}

	@Override
	public void onShutter() {
	}

	@Override
	public void onTakePictureFailed() {
	}

	/**
	 * Multiplies the pending scale by each gesture factor and touches the camera only once it
	 * drifts from 1 by more than 1/maxZoom. The drift times maxZoom is added to the current zoom
	 * and clamped to [minZoom, maxZoom]. Example: maxZoom 4, minZoom 1, zoom 2, threshold 0.25.
	 * Factors 1.1 then 1.2 give 1.32, a drift of 0.32, which exceeds 0.25. The new zoom is 2 +
	 * 1.28 = 3.28, and zoomLevel returns to 1.
	 */
	@Override
	public void onScale(float scaleFactor) {
		MTCamera currentCamera = camera;
		MTCamera.CameraInfo cameraParams = this.cameraParams;
		if (cameraParams == null || !cameraParams.isZoomSupported()) {
			return;
		}
		float maxZoomLevel = cameraParams.getMaxZoom();
		float currentZoomLevel = cameraParams.getZoom();
		float zoomThreshold = 1f / cameraParams.getMaxZoom();
		float minZoomLevel = cameraParams.getMinZoom();
		zoomLevel *= scaleFactor;
		float factorIncrement = zoomLevel - 1;
		if (Math.abs(factorIncrement) > zoomThreshold) {
			// The accumulator resets even when zoom is locked or setZoom fails, so that drift is
			// dropped rather than carried into the next step.
			zoomLevel = 1;
			currentZoomLevel += factorIncrement * maxZoomLevel;
			currentZoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, currentZoomLevel));
			// onZoomChanged fires only when zoom is unlocked and setZoom reports success.
			if (!zoomLocked && currentCamera.setZoom(currentZoomLevel)) {
				if (zoomListener != null) {
					zoomListener.onZoomChanged(currentZoomLevel);
				}
			}
		}
	}

	@Override
	public void onCameraOpenFailed(String cameraId) {
		zoomLocked = true;
	}

	@Override
	public void onCameraOpened(MTCamera camera, MTCamera.CameraInfo cameraParams) {
		this.camera = camera;
		this.cameraParams = cameraParams;
		// Re-enables zoom for the new session after a close or a failed open.
		zoomLocked = false;
	}

	@Override
	public void bindObserverManager(ObserverManager manager) {
		this.cameraManager = manager;
	}

	public interface ZoomListener {

		void onZoomStart();

		void onZoomChanged(float zoomLevel);

		void onZoomEnd();
	}
}

/*
 * Turns a tap into focus and metering areas, runs one auto-focus cycle, then restores the previous
 * focus mode. triggerFocusAt posts the area computation. requestAutoFocus checks that preview has
 * started, camera info exists, focus or metering is supported and a focus mode is set.
 * triggerAutoFocus then applies the areas, switching to auto where needed. Completion comes from
 * either a FocusListener callback or a 3-second fallback task, and both paths end in
 * resumeFocusMode. focusInProgress mirrors markFocusStarted and markFocusEnded, so a new tap can
 * cancel an unfinished cycle.
 */
package com.renvozo.library.camera.focus;

import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.camera.util.ListUtils;
import com.renvozo.library.camera.util.Logger;

import java.util.List;

public class DefaultManualFocusExposure extends BaseFocusComponent {

	private ObserverManager cameraManager;

	/**
	 * The 3-second fallback; it is non-null while scheduled and is cleared by whichever path
	 * cancels it.
	 */
	private Runnable pendingFocusTask;

	private boolean focusInProgress;

	/**
	 * 相机预览的状态
	 */
	private boolean previewStarted = false;

	@Override
	protected String getLogTag() {
		return "DefaultManualFocusExposure";
	}

	@Override
	public void triggerFocusAt(final int x, final int y, final Rect rect,
							   final int width, final int height,
							   final boolean focusEnabled,
							   final boolean meteringEnabled) {
		MTCamera currentCamera = camera;
		if (cameraParams == null || currentCamera == null) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				// Converts the tap to preview-relative coordinates: a tap at (500, 800) in a
				// rectangle starting at (0, 200) gives (500, 600). Focus uses half the given size
				// and metering 1.5 times that, so 200x100 yields 100x50 and 150x75.
				int left = x - rect.left;
				int top = y - rect.top;
				int halfWidth = width / 2;
				int halfHeight = height / 2;
				List<MTCamera.Area> focusList = focusEnabled
						? computeAreas(left, top, rect, halfWidth, halfHeight, 1, cameraParams) : null;
				List<MTCamera.Area> meteringList = meteringEnabled
						? computeAreas(left, top, rect, (int) (halfWidth * 1.5f), (int) (halfHeight * 1.5f), 1, cameraParams)
						: null;
				requestAutoFocus(focusList, meteringList);
			}
		});
	}

	@Override
	public void bindObserverManager(ObserverManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	protected void markFocusStarted() {
		focusInProgress = true;
		super.markFocusStarted();
	}

	@Override
	protected void markFocusEnded() {
		focusInProgress = false;
		super.markFocusEnded();
	}

	@Override
	public void onPreviewStart() {
		super.onPreviewStart();
		previewStarted = true;
	}

	@Override
	public void onPreviewStop() {
		super.onPreviewStop();
		previewStarted = false;
	}

	private void requestAutoFocus(List<MTCamera.Area> focusAreas,
								  @Nullable List<MTCamera.Area> meteringAreas) {
		if (!previewStarted) {
			if (Logger.isEnabled()) {
				Logger.e("DefaultManualFocusExposure", "You must start preview before trigger focus.");
			}
			return;
		}
		if (cameraParams == null) {
			if (Logger.isEnabled()) {
				Logger.e("DefaultManualFocusExposure", "Opened camera info must not be null on auto focus.");
			}
			return;
		}
		if (!cameraParams.isFocusSupported() && !cameraParams.isMeteringSupported()) {
			if (Logger.isEnabled()) {
				Logger.w("DefaultManualFocusExposure", "Camera device don't support focus or metering.");
			}
			return;
		}
		if (cameraParams.getCurrentFocusMode() == null) {
			if (Logger.isEnabled()) {
				Logger.w("DefaultManualFocusExposure", "Failed to auto focus for current focus mode is null.");
			}
			return;
		}
		triggerAutoFocus(cameraParams, focusAreas, meteringAreas);
	}

	private void triggerAutoFocus(final MTCamera.CameraInfo params,
								  List<MTCamera.Area> focusAreas,
								  @Nullable List<MTCamera.Area> meteringAreas) {
		// Areas the device cannot use are dropped, and triggerFocus then receives a disabled flag
		// for them.
		if (params.isFocusSupported()) {
		} else {
			focusAreas = null;
		}

		if (params.isMeteringSupported()) {
		} else {
			meteringAreas = null;
		}

		final String focusMode = params.getCurrentFocusMode();
		List<String> supportedFocusModes = params.getSupportedFocusModes();
		// The mode is switched to auto only when it is not already auto and the device lists auto
		// as supported.
		final boolean resumeFocusMode =
				!"auto".equals(focusMode)
						&& ListUtils.contains("auto", supportedFocusModes);

		if (resumeFocusMode) {
			if (Logger.isEnabled()) {
				Logger.d("DefaultManualFocusExposure", "Switch to AUTO mode to trigger focus.");
			}
		}

		try {
			// Ends any unfinished cycle before starting a new one.
			cancelPendingFocus();
			boolean success = triggerFocus(true, focusAreas != null, focusAreas,
					meteringAreas != null,
					meteringAreas,
					resumeFocusMode,
					"auto");
			if (success) {
				markFocusStarted();
				// An earlier fallback that is still queued is removed, so only the latest cycle's
				// timer can fire.
				if (pendingFocusTask != null) {
					removeCallbacks(pendingFocusTask);
					pendingFocusTask = null;
				}
				pendingFocusTask = new Runnable() {
					@Override
					public void run() {
						if (Logger.isEnabled()) {
							Logger.d("DefaultManualFocusExposure", "Execute custom autoFocus callback.");
						}
						resumeFocusMode(params, focusMode, true);
					}
				};
				// If no focus result arrives within 3 seconds, the fallback finishes the cycle as
				// successful.
				postDelayed(pendingFocusTask, 3000L);
				addFocusListener(new FocusController.FocusListener() {
					@Override
					public void onFocusFinished(boolean success) {
						// The callback cancels the fallback, so this path finishes the cycle.
						if (pendingFocusTask != null) {
							removeCallbacks(pendingFocusTask);
							pendingFocusTask = null;
						}
						resumeFocusMode(params, focusMode, success);
					}
				});
			} else {
				if (Logger.isEnabled()) {
					Logger.e("DefaultManualFocusExposure", "Failed to trigger auto focus for unable to apply camera parameters.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (Logger.isEnabled()) {
					Logger.e("DefaultManualFocusExposure", "Failed to trigger auto focus: " + e.getMessage());
				}
				// On failure the camera focus is cancelled and the fallback removed. If a cycle
				// had started, listeners are told it failed.
				cancelFocus();
				removeCallbacks(pendingFocusTask);
				if (focusInProgress) {
					notifyFocusFailed();
					focusInProgress = false;
					resetFocus();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private void resumeFocusMode(MTCamera.CameraInfo params,
								 String focusMode,
								 boolean success) {
		try {
			if (camera != null) {
				resetFocus();
				// Success is reported when focus succeeded or the device has no focus support, so
				// a metering-only cycle counts as successful.
				if (success || !params.isFocusSupported()) {
					notifyFocusSucceeded();
				} else {
					notifyFocusFailed();
				}
				focusInProgress = false;
			}
		} catch (Exception e) {
			focusInProgress = false;
			if (Logger.isEnabled()) {
				Logger.logThrowable("DefaultManualFocusExposure", e);
			}
		} finally {
			// Switch back to the previous focus mode and clear the areas.
			if (!"auto".equals(focusMode)) {
				// This runs in finally, so the previous mode is restored even when resetting or
				// notifying throws; nothing is switched when the mode was already auto.
				if (triggerFocus(false, false, null, false, null, true, focusMode)) {
					if (Logger.isEnabled()) {
						Logger.d("DefaultManualFocusExposure", "Resume to " + focusMode + " mode and clear areas.");
					}
				} else {
					if (Logger.isEnabled()) {
						Logger.e("DefaultManualFocusExposure", "Failed to resume to " + focusMode + " mode.");
					}
				}
			}
		}
	}

	/**
	 * Acts only when a cycle is in progress, resetting the focus and marking it ended.
	 */
	private void cancelPendingFocus() {
		if (focusInProgress) {
			resetFocus();
			markFocusEnded();
		}
	}
}

package com.renvozo.library.camera.focus;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.engine.CameraEngine;

import java.util.List;

/**
 * DefaultManualFocusExposure calls triggerFocus twice per tap. The first call starts auto focus in
 * "auto" mode; the second has everything disabled, to switch back and clear the areas.
 */
public interface FocusController {

	/**
	 * Add a callback to receive the focus completion event.
	 *
	 * @param listener A callback.
	 */
	void addFocusListener(FocusListener listener);
	
	/**
	 *touch screen focus screen.
	 *
	 * @param autoFocus {@code true} to start an auto focus.
	 * @param focusAreaEnabled Enable focus area.
	 * @param focusAreas    Regional focus
	 * @param meteringAreaEnabled Enable metering area.
	 * @param meteringAreas Regional brightness measurement
	 * @param switchFocusMode Switch to the specified focus mode.
	 * @param focusMode The focus mode to switch to.
	 * @return {@code true} if the camera parameters were applied.
	 */
	boolean triggerFocus(boolean autoFocus,
					  boolean focusAreaEnabled,
					  List<MTCamera.Area> focusAreas,
					  boolean meteringAreaEnabled,
					  List<MTCamera.Area> meteringAreas,
					  boolean switchFocusMode,
					  String focusMode);

	/**
	 * Cancel focus and reset focus position.
	 */
	void resetFocus();

	/**
	 * Clear the focus area.
	 */
	void clearFocus();

	CameraEngine.FocusState getState();

	/**
	 * The focus completion callback.
	 */
	interface FocusListener {

		/**
		 * The focus is complete.
		 *
		 * @param success {@code true} focus successfully completed.
		 */
		void onFocusFinished(boolean success);
	}
}

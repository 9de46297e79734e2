package com.renvozo.library.camera.focus;

import android.graphics.Rect;

import com.renvozo.library.camera.observer.CameraObserver;

/**
 * Observer that turns a tap at (x, y) inside the preview rect into focus and metering areas.
 */
public interface FocusExposureHandler extends CameraObserver {

	/**
	 * Binding focus controller.
	 */
	void bindController(int cameraId, FocusController controller);

	/**
	 * 触发聚焦
	 *
	 * @param x      焦点的中心
	 * @param y      焦点的中央
	 * @param rect   Preview area.
	 * @param width  分区的宽度
	 * @param height Regional high
	 * @param focusEnabled      Enabling focus.
	 * @param meteringEnabled   Enable exposure.
	 */
	void triggerFocusAt(int x, int y, Rect rect, int width, int height, boolean focusEnabled, boolean meteringEnabled);
}

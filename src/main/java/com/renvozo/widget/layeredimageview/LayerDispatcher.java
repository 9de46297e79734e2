/*
 * Fans out view state and recognised gestures to a group of Layer objects held in one
 * insertion-ordered map, so several layers can share a single view. The size, bounds, image and
 * matrix setters pass the same value to each layer, drawLayers paints them all onto one canvas,
 * and the TouchHandler callbacks forward each gesture to every layer in the same order. Boolean
 * callbacks report true when at least one layer handled the event, but no layer's answer stops the
 * others from receiving it.
 */
package com.renvozo.widget.layeredimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.layer.Layer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * 包含有多个Layer对象，将手势的处理分发到多个Layer的对象中
 */
public class LayerDispatcher implements LayerGestureDetector.TouchHandler {
	private static final String TAG = "com.renvozo.widget.layeredimageview.c";
	/**
	 * Keys name the layers, and LinkedHashMap keeps insertion order, which sets both painting
	 * order and the order in which layers receive events. Earlier layers are painted first, so
	 * later ones cover them.
	 */
	private LinkedHashMap<String, Layer> mLayers = new LinkedHashMap<String, Layer>();

	/**
	 * Putting an existing key replaces that layer but keeps its original slot, because
	 * LinkedHashMap orders entries by first insertion. A new key is appended last.
	 */
	public void addLayer(String key, Layer layer) {
		mLayers.put(key, layer);
	}

	/**
	 * Paints each non-null layer onto the same canvas in map order.
	 */
	public void drawLayers(Canvas canvas) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.draw(canvas);
			}
		}
	}

	/**
	 * Gives every non-null layer the same view dimensions. The setters below follow the same
	 * pattern and skip null entries.
	 */
	public void setViewSize(int width, int height) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.setViewSize(width, height);
			}
		}
	}

	public void setViewBounds(int left, int top, int right, int bottom) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.setViewBounds(left, top, right, bottom);
			}
		}
	}

	/**
	 * Each layer receives the same bitmap and decides for itself what to use; DrawMaskLayer, for
	 * example, reads only its size to allocate its mask.
	 */
	public void setBitmap(Bitmap bitmap) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.setBitmap(bitmap);
			}
		}
	}

	public void setDrawable(Drawable drawable) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.setDrawable(drawable);
			}
		}
	}

	/**
	 * The same Matrix object is forwarded unchanged to each layer.
	 */
	public void setImageMatrix(Matrix matrix) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			if (layer != null) {
				layer.setImageMatrix(matrix);
			}
		}
	}

	@Override
	public boolean onTouchDown(MotionEvent e) {
		// Starts false, so with no layers the down event is reported as unhandled.
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			// The non-short-circuit |= calls onTouchDown on every layer even after one returns
			// true, and the result is true when any layer claimed the event. Example: answers
			// false, true, false give true, and all three layers are called.
			eventContinue |= it.next().getValue().onTouchDown(e);
		}
		return eventContinue;
	}

	@Override
	public boolean onTouchMove(MotionEvent e) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onTouchMove(e);
		}
		return eventContinue;
	}

	@Override
	public void onTouchUp(MotionEvent e) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			layer.onTouchUp(e);
		}
	}

	@Override
	public boolean onTouchCancel(MotionEvent e) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onTouchCancel(e);
		}
		return eventContinue;
	}

	@Override
	public boolean onLongPress(MotionEvent e) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			// A layer reacts to a long press without reporting it handled.
			it.next().getValue().onLongPress(e);
		}
		return eventContinue;
	}

	@Override
	public boolean onSingleTap(MotionEvent e) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			// Any layer returning true makes the tap count as handled; DrawMaskLayer starts a
			// stroke here.
			eventContinue |= it.next().getValue().onSingleTap(e);
		}
		return eventContinue;
	}

	@Override
	public void onDoubleTap(MotionEvent e) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			layer.onDoubleTap(e);
		}
	}

	@Override
	public boolean onDoubleTapEnd(MotionEvent e) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onDoubleTapEnd(e);
		}
		return eventContinue;
	}

	@Override
	public boolean onMultiTouch(MotionEvent e, MotionEvent e1, MotionEvent e2) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onMultiTouch(e, e1, e2);
		}
		return eventContinue;
	}

	@Override
	public boolean onScaleBegin(MotionEvent e, MotionEvent e1, float focusX, float focusY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onScaleBegin(e, e1, focusX, focusY);
		}
		return eventContinue;
	}

	@Override
	public boolean onPinch(MotionEvent e, MotionEvent e1, float getSpanX, float getSpanY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onPinch(e, e1, getSpanX, getSpanY);
		}
		return eventContinue;
	}

	@Override
	public boolean onScaleEnd(MotionEvent e, MotionEvent e1, float getScaleFactor, float focusY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onScaleEnd(e, e1, getScaleFactor, focusY);
		}
		return eventContinue;
	}

	@Override
	public boolean onRotate(MotionEvent e, MotionEvent e1, float RotationDegrees, float span) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onRotate(e, e1, RotationDegrees, span);
		}
		return eventContinue;
	}

	@Override
	public boolean onTwoFingerMove(MotionEvent e, MotionEvent e1, float distX, float distY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onTwoFingerMove(e, e1, distX, distY);
		}
		return eventContinue;
	}

	@Override
	public boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onFling(e, e1, velocityX, velocityY);
		}
		return eventContinue;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onScroll(e1, e2, distanceX, distanceY);
		}
		return eventContinue;
	}

	@Override
	public boolean onPointerDrag(MotionEvent e, MotionEvent e1) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onPointerDrag(e, e1);
		}
		return eventContinue;
	}

	@Override
	public void onPointerEvent(MotionEvent e, MotionEvent e1) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			layer.onPointerEvent(e, e1);
		}
	}

	@Override
	public void onPointerPosition(PointF point, MotionEvent e) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			layer.onPointerPosition(point, e);
		}
	}

	public boolean onKeyUp(int keyCode) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onKeyUp(keyCode);
		}
		return eventContinue;
	}

	public boolean onKeyDown(int keyCode) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onKeyDown(keyCode);
		}
		return eventContinue;
	}

	@Override
	public boolean onGestureState(GestureState state) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onGestureState(state);
		}
		return eventContinue;
	}

	@Override
	public boolean onGestureStateEnd(GestureState state) {
		boolean eventContinue = false;
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			eventContinue |= it.next().getValue().onGestureStateEnd(state);
		}
		return eventContinue;
	}

	@Override
	public void onLayerGesture(GestureState state) {
		Iterator<Entry<String, Layer>> it = mLayers.entrySet().iterator();
		while (it.hasNext()) {
			Layer layer = it.next().getValue();
			layer.onLayerGesture(state);
		}
	}
}

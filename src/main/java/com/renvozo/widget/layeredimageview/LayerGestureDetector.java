/*
 * Bridges a touch-event stream to a TouchHandler by feeding each event through three paths in a
 * fixed order. First the platform ScaleGestureDetector sees it, then a switch makes the raw down,
 * move, up and cancel calls, and last the platform GestureDetector reports taps, long press,
 * scroll and fling. A copy of the latest down event is kept for the scale callbacks. One
 * GestureState object is reused and rewritten on every scale step. A touch held longer than the
 * tap timeout reaches the tap detector as a cancel, so no tap is reported for it.
 */
package com.renvozo.widget.layeredimageview;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Turns the touch events of a layer container into the calls of a {@link TouchHandler}: touch
 * down, move, up and cancel, taps, long press, scroll, fling and two-finger scaling. It also keeps
 * the focus point of the last event, which layers use as the pivot of their zoom.
 */
public class LayerGestureDetector {

    /**
     * Every handler call made by this detector goes to this one handler; no method here checks it
     * for null.
     */
    private final TouchHandler handler;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * One instance for the detector's whole life: each scale step overwrites it, so a handler that
     * keeps the reference sees later values change.
     */
    private final GestureState state = new GestureState();
    /**
     * A private copy of the latest ACTION_DOWN, passed as the first event to the scale callbacks;
     * it is null until the first down arrives.
     */
    private MotionEvent downEvent;
    /**
     * Milliseconds; by default it uses the platform long-press timeout, so a touch held past a
     * long press also stops counting as a tap.
     */
    private int tapTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * The x and y of the last event's first pointer, written before any handler call so that
     * handlers can read them through the getters.
     */
    private float focusX;
    private float focusY;
    /**
     * Pixels, 0 by default; Math.hypot is never below 0, so with the default no fling is dropped.
     */
    private float flingSlop;

    public LayerGestureDetector(Context context, final TouchHandler handler) {
        this.handler = handler;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Reached only after the double-tap window has passed without a second tap; the
                // handler's answer is passed back to the detector.
                return handler.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                handler.onDoubleTap(e);
                // Reports the double tap as handled whatever the handler does with it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                handler.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return handler.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // When e1 is null the distance cannot be measured and the fling is passed on. With
                // a slop of 20 px, a move of (12, 16) gives exactly 20, which is not below it, so
                // it goes to the handler; a move of (9, 12) gives 15 and is dropped.
                if (e1 != null && Math.hypot(e2.getX() - e1.getX(), e2.getY() - e1.getY()) < flingSlop) {
                    return false;
                }
                return handler.onFling(e1, e2, velocityX, velocityY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Resets the factor to 1 so that a state read before the first onScale shows no
                // change.
                state.set(1.0f, detector.getFocusX(), detector.getFocusY());
                // If this returns false, the platform scale detector ignores the rest of this
                // gesture and onScale is not called.
                return handler.onScaleBegin(downEvent, null, detector.getFocusX(), detector.getFocusY());
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the current span over the span of the last handled step; for
                // example, a span going from 200 to 220 px gives 1.1.
                state.set(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                handler.onPinch(downEvent, null, detector.getCurrentSpanX(), detector.getCurrentSpanY());
                // Only this return value reaches the scale detector. If it returns false, the
                // detector keeps accumulating span change, so the next factor is measured from the
                // last step that returned true.
                return handler.onGestureState(state);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The factor is the one of the last step, not the product over the whole gesture.
                handler.onScaleEnd(downEvent, null, detector.getScaleFactor(), detector.getFocusY());
                // The state still holds the values of the last onScale, or the 1.0 written at
                // begin if no step came.
                handler.onGestureStateEnd(state);
            }
        });
    }

    /**
     * A touch that ends later than this many milliseconds after it began counts as no tap.
     */
    public void setTapTimeout(int tapTimeout) {
        this.tapTimeout = tapTimeout;
    }

    /**
     * A fling that has moved less than this many pixels from where it went down counts as none.
     */
    public void setFlingSlop(float flingSlop) {
        this.flingSlop = flingSlop;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        focusX = event.getX();
        focusY = event.getY();
        // The scale detector always gets the original event, even when the tap detector below is
        // given a cancelled copy.
        scaleDetector.onTouchEvent(event);
        MotionEvent forTaps = event;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) {
                    // The earlier copy is returned to the platform's event pool before it is
                    // replaced, so only one copy is held at a time.
                    downEvent.recycle();
                }
                // A copy is needed because the caller may reuse the event object after dispatch
                // returns.
                downEvent = MotionEvent.obtain(event);
                handler.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handler.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handler.onTouchUp(event);
                // The pointer's up position is passed as a new PointF, so the handler can keep it
                // without it changing later.
                handler.onPointerPosition(new PointF(event.getX(), event.getY()), event);
                // For example, with a 500 ms timeout, a down at 1000 and an up at 1600 differ by
                // 600 > 500, so the tap detector is given a cancel.
                if (downEvent != null && event.getEventTime() - downEvent.getEventTime() > tapTimeout) {
                    // Too slow for a tap: the tap detector sees the touch cancelled.
                    forTaps = MotionEvent.obtain(event);
                    // Only the copy is changed; the handler above already got the real up event.
                    forTaps.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.onTouchCancel(event);
                break;
            default:
                break;
        }
        // Runs after the switch, so for one event the raw handler calls come before any tap,
        // scroll or fling callback.
        gestureDetector.onTouchEvent(forTaps);
        // Recycles only the copy made for a slow up, never the caller's event.
        if (forTaps != event) {
            forTaps.recycle();
        }
        // Always claims the event, so the view keeps receiving the rest of the touch stream.
        return true;
    }

    /**
     * The calls a layer container hands on to its layers.
     */
    public interface TouchHandler {
        boolean onTouchDown(MotionEvent e);

        boolean onTouchMove(MotionEvent e);

        void onTouchUp(MotionEvent e);

        boolean onTouchCancel(MotionEvent e);

        boolean onLongPress(MotionEvent e);

        boolean onSingleTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        boolean onDoubleTapEnd(MotionEvent e);

        boolean onMultiTouch(MotionEvent e, MotionEvent e1, MotionEvent e2);

        /**
         * From this detector, e is the stored down copy and e1 is always null; the same holds for
         * onPinch and onScaleEnd.
         */
        boolean onScaleBegin(MotionEvent e, MotionEvent e1, float focusX, float focusY);

        boolean onPinch(MotionEvent e, MotionEvent e1, float spanX, float spanY);

        boolean onScaleEnd(MotionEvent e, MotionEvent e1, float scaleFactor, float focusY);

        boolean onRotate(MotionEvent e, MotionEvent e1, float rotationDegrees, float span);

        boolean onTwoFingerMove(MotionEvent e, MotionEvent e1, float distX, float distY);

        boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onPointerDrag(MotionEvent e, MotionEvent e1);

        void onPointerEvent(MotionEvent e, MotionEvent e1);

        void onPointerPosition(PointF point, MotionEvent e);

        boolean onGestureState(GestureState state);

        boolean onGestureStateEnd(GestureState state);

        void onLayerGesture(GestureState state);
    }
}

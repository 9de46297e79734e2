/*
 * Callbacks for touches on the camera layout, covering raw events, taps, long presses, scrolls,
 * flings and pinch scaling. The boolean methods report whether the listener used the event, while
 * the void ones only notify. There are two onTap overloads: one gets the tap's down and up events,
 * the other the tap point in layout coordinates.
 */
package com.renvozo.library.camera.d.a;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Touches on the camera layout. Methods returning true consume the event.
 */
public interface CameraGestureListener {

    void bindObserverManager(ObserverManager manager);

    /** Every event. */
    boolean onTouchEvent(MotionEvent event);

    /** The down and up events of a single tap. */
    boolean onTap(MotionEvent down, MotionEvent up);

    /** A tap at a point of the layout. */
    void onTap(PointF point, MotionEvent event);

    boolean onDown(MotionEvent event);

    void onLongPress(MotionEvent event);

    boolean onLongPressUp(MotionEvent event);

    boolean onDoubleTap(MotionEvent event);

    boolean onDoubleTapEvent(MotionEvent event);

    boolean onSingleTapConfirmed(MotionEvent event);

    boolean onSingleTapUp(MotionEvent event);

    boolean onUp(MotionEvent event);

    /**
     * Gets three events, unlike the one- and two-event taps above.
     */
    boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3);

    void onScrollFinished(MotionEvent e1, MotionEvent e2, boolean scrollIsVertical);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onMultiScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * The four directional variants of onFling take the same two events and velocities as onFling
     * itself.
     */
    boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * Only the start of scaling returns a value; onScale and onScaleEnd just notify.
     */
    boolean onScaleBegin();

    void onScale(float scaleFactor);

    void onScaleEnd();
}

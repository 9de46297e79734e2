/*
 * Callbacks that a camera observer implements to receive touches on the camera layout: raw events,
 * taps, presses, scrolls, flings split by direction, and pinch scaling.
 */
package com.renvozo.library.camera.observer.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.renvozo.library.camera.observer.CameraObserver;

/**
 * Touches on the camera layout, forwarded by MTCamera.
 */
public interface GestureObserver extends CameraObserver {

    boolean onTouchEvent(MotionEvent event);

    boolean onDown(MotionEvent event);

    boolean onUp(MotionEvent event);

    boolean onSingleTapUp(MotionEvent event);

    boolean onSingleTapConfirmed(MotionEvent event);

    /**
     * Gets the touch point as a PointF together with the event that produced it.
     */
    void onTap(PointF point, MotionEvent event);

    boolean onDoubleTap(MotionEvent event);

    boolean onDoubleTapEvent(MotionEvent event);

    void onLongPress(MotionEvent event);

    boolean onLongPressUp(MotionEvent event);

    /**
     * The multi-pointer callbacks receive several events at once: two for onMultiDown and three
     * for onMultiTap.
     */
    boolean onMultiDown(MotionEvent e1, MotionEvent e2);

    boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    boolean onMultiScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * Reports whether the finished scroll was vertical, using the same pair of events as onScroll.
     */
    void onScrollFinished(MotionEvent e1, MotionEvent e2, boolean scrollIsVertical);

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * The four direction-named fling callbacks take the same arguments as onFling.
     */
    boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * Scaling comes as a begin, then scale factors, then an end; of the three, only onScaleBegin
     * returns a value.
     */
    boolean onScaleBegin();

    void onScale(float scaleFactor);

    void onScaleEnd();
}

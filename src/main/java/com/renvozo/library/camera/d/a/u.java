package com.renvozo.library.camera.d.a;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.renvozo.library.camera.observer.ObserverManager;

/**
 * Touches on the camera layout. Methods returning true consume the event.
 */
public interface u {

    void bindObserverManager(ObserverManager manager);

    /** onTouchEvent, every event */
    boolean a(MotionEvent event);

    /** onTap: the down and up events of a single tap */
    boolean a(MotionEvent down, MotionEvent up);

    /** onTap at a point of the layout */
    void a(PointF point, MotionEvent event);

    /** onDown */
    boolean b(MotionEvent event);

    /** onLongPress */
    void c(MotionEvent event);

    /** onLongPressUp */
    boolean d(MotionEvent event);

    /** onDoubleTap */
    boolean e(MotionEvent event);

    /** onDoubleTapEvent */
    boolean f(MotionEvent event);

    /** onSingleTapConfirmed */
    boolean g(MotionEvent event);

    /** onSingleTapUp */
    boolean h(MotionEvent event);

    /** onUp */
    boolean i(MotionEvent event);

    /** onMultiTap */
    boolean a(MotionEvent e1, MotionEvent e2, MotionEvent e3);

    /** onScrollFinished */
    void a(MotionEvent e1, MotionEvent e2, boolean scrollIsVertical);

    /** onScroll */
    boolean a(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /** onMultiScroll */
    boolean b(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /** onFling */
    boolean c(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** onFlingFromTopToBottom */
    boolean d(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** onFlingFromBottomToTop */
    boolean e(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** onFlingFromLeftToRight */
    boolean f(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** onFlingFromRightToLeft */
    boolean g(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** onScaleBegin */
    boolean b();

    /** onScale */
    void a(float scaleFactor);

    /** onScaleEnd */
    void c();
}

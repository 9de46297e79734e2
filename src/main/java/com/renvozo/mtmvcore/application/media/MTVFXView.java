/*
 * Wraps a native view object through the raw handle swigCPtr, exposing render control, content
 * size, rotation, color and speed, touch handling and timeline hookup. Each public method forwards
 * the handle to a public native method of the same name with a native prefix, and none checks the
 * handle first. The static create methods build the native object and return null when it yields
 * 0L. release() frees it and zeroes the handle. Touch input goes through touchTo, touchBy and
 * endTouchEvent, and setTouchesCallback registers an MTTouchInterface receiver together with this
 * view.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class MTVFXView {

    /**
     * Zero after release(); otherwise this is the native object's address, passed to every native
     * call.
     */
    protected long swigCPtr;

    /**
     * Stores the value without checking it for zero; the create factories filter zero out before
     * calling this.
     */
    protected MTVFXView(long nativeContext) {
        this.swigCPtr = nativeContext;
    }

    public static MTVFXView create(float contentWidth, float contentHeight) {
        long nativeContext = nativeCreate(contentWidth, contentHeight);
        // A zero handle from native creation becomes null, so callers must null-check the result.
        return nativeContext == 0L ? null : new MTVFXView(nativeContext);
    }

    public static MTVFXView create(float contentWidth, float contentHeight, String resourcePath, String moduleName) {
        // Works like the two-argument factory but also passes a resource path and module name to
        // native creation.
        long nativeContext = nativeCreate(contentWidth, contentHeight, resourcePath, moduleName);
        return nativeContext == 0L ? null : new MTVFXView(nativeContext);
    }


    /**
     * Pause/resume and stop/start map one-to-one onto native calls, and nothing on the Java side
     * records which was called last.
     */
    public void pauseRender() {
        nativePauseRender(swigCPtr);
    }

    public native void nativePauseRender(long nativeContext);

    public void resumeRender() {
        nativeResumeRender(swigCPtr);
    }

    public native void nativeResumeRender(long nativeContext);

    public void stopRender() {
        nativeStopRender(swigCPtr);
    }

    public native void nativeStopRender(long nativeContext);

    public void startRender() {
        nativeStartRender(swigCPtr);
    }

    public native void nativeStartRender(long nativeContext);


    public void release() {
        nativeRelease(swigCPtr);
        // The handle is cleared after the native release, so this wrapper no longer refers to the
        // freed object; later calls pass 0L.
        swigCPtr = 0L;
    }

    public native void nativeRelease(long nativeContext);

    public float getMemorySize() {
        return nativeGetMemorySize(swigCPtr);
    }

    public native boolean nativeSetConfigs(long nativeContext, String commands,String values);

    /**
     * Passes the commands and values strings unchanged and returns the native boolean.
     */
    public boolean setConfigs(String commands,String values)
    {
        return nativeSetConfigs(swigCPtr,commands,values);
    }

    public native int nativeGetVFXType(long nativeContext);

    public int getVFXType() {
        return nativeGetVFXType(swigCPtr);
    }

    public native float nativeGetMemorySize(long nativeContext);

    public native float nativeGetMaxSize(long nativeContext);

    public float getMaxSize() {
        return nativeGetMaxSize(swigCPtr);
    }

    public native float nativeGetMinSize(long nativeContext);

    public float getMinSize() {
        return nativeGetMinSize(swigCPtr);
    }

    public native float nativeGetContentSize(long nativeContext);

    public float getContentSize() {
        return nativeGetContentSize(swigCPtr);
    }

    public native void nativeSetContentSize(long nativeContext, float size);

    public void setContentSize(float size) {
        nativeSetContentSize(swigCPtr, size);
    }

    public native float nativeGetContentRotation(long nativeContext);

    public float getContentRotation() {
        return nativeGetContentRotation(swigCPtr);
    }

    public native void nativeSetContentRotation(long nativeContext, float rotation);

    public void setContentRotation(float rotation) {
        nativeSetContentRotation(swigCPtr, rotation);
    }

    public native void nativeSetContentColor(long nativeContext, int argb, int width);

    public void setContentColor(int argb, int width) {
        nativeSetContentColor(swigCPtr, argb, width);
    }

    public native void nativeSetContentSpeed(long nativeContext, float speed);

    public void setContentSpeed(float speed) {
        nativeSetContentSpeed(swigCPtr, speed);
    }

    public native void nativeSetUpdateMode(long nativeContext, int mode);

    public void setUpdateMode(int mode) {
        nativeSetUpdateMode(swigCPtr, mode);
    }

    public native int nativeGetUpdateMode(long nativeContext);

    public int getUpdateMode() {
        return nativeGetUpdateMode(swigCPtr);
    }

    public native void nativeSetDuration(long nativeContext, float duration);

    /**
     * The long duration is converted to float for the native call, so values above 2^24 can lose
     * precision.
     */
    public void setDuration(long duration) {
        nativeSetDuration(swigCPtr, duration);
    }

    public native float nativeGetDuration(long nativeContext);

    public long getDuration() {
        // The native float is truncated toward zero, so for example 2.9 becomes 2.
        return (long) nativeGetDuration(swigCPtr);
    }

    public native void nativeShow(long nativeContext);

    public void show() {
        nativeShow(swigCPtr);
    }

    public native void nativeHide(long nativeContext);

    public void hide() {
        nativeHide(swigCPtr);
    }

    public native boolean nativeIsEnableSize(long nativeContext);

    public boolean isEnableSize() {
        return nativeIsEnableSize(swigCPtr);
    }

    public native boolean nativeIsEnableRotation(long nativeContext);

    public boolean isEnableRotation() {
        return nativeIsEnableRotation(swigCPtr);
    }

    public native boolean nativeIsEnableColor(long nativeContext);

    public boolean isEnableColor() {
        return nativeIsEnableColor(swigCPtr);
    }

    public native void nativeDisableRender(long nativeContext);

    public void disableRender() {
        nativeDisableRender(swigCPtr);
    }

    public native void nativeEnableRender(long nativeContext);

    public void enableRender() {
        nativeEnableRender(swigCPtr);
    }

    public native void nativeDisableRecordAction(long nativeContext);

    public void disableRecordAction() {
        nativeDisableRecordAction(swigCPtr);
    }

    public native void nativeEnableRecordAction(long nativeContext);

    public void enableRecordAction() {
        nativeEnableRecordAction(swigCPtr);
    }

    public native void nativeDisableTail(long nativeContext);

    public void disableTail() {
        nativeDisableTail(swigCPtr);
    }

    public native void nativeEnableTail(long nativeContext);

    public void enableTail() {
        nativeEnableTail(swigCPtr);
    }

    public native void nativeDisableTouchEvent(long nativeContext);

    public void disableTouchEvent() {
        nativeDisableTouchEvent(swigCPtr);
    }

    public native void nativeEnableTouchEvent(long nativeContext);

    public void enableTouchEvent() {
        nativeEnableTouchEvent(swigCPtr);
    }


    public native void nativeTouchBy(long nativeContext, float x, float y);

    public void touchBy(float dx, float dy) {
        nativeTouchBy(swigCPtr, dx, dy);
    }

    public native void nativeTouchTo(long nativeContext, float x, float y);

    public void touchTo(float x, float y) {
        nativeTouchTo(swigCPtr, x, y);
    }

    public native void nativeEndTouchEvent(long nativeContext);

    public void endTouchEvent() {
        nativeEndTouchEvent(swigCPtr);
    }

    public native long nativeGetTouchStartTime(long nativeContext);

    /**
     * The touch start and end time getters and setters read and write native state directly;
     * nothing is cached in Java.
     */
    public long getTouchStartTime() {
        return nativeGetTouchStartTime(swigCPtr);
    }

    public native void nativeSetTouchStartTime(long nativeContext, long time);

    public void setTouchStartTime(long time) {
        nativeSetTouchStartTime(swigCPtr, time);
    }

    public native long nativeGetTouchEndTime(long nativeContext);

    public long getTouchEndTime() {
        return nativeGetTouchEndTime(swigCPtr);
    }

    public native void nativeSetTouchEndTime(long nativeContext, long time);

    public void setTouchEndTime(long time) {
        nativeSetTouchEndTime(swigCPtr, time);
    }

    public MTVFXTrack getTrack() {
        long nativeTrack = nativeGetTrack(swigCPtr);
        // Each call wraps the native track in a new MTVFXTrack, so two calls give distinct Java
        // objects for the same handle; null when native code returns 0L.
        return nativeTrack == 0L ? null : new MTVFXTrack(nativeTrack);
    }

    public native long nativeGetTrack(long nativeContext);

    public native void nativeAddToTimeLine(long nativeContext, long nativeTrack, MTMVTimeLine timeLine);

    public void addToTimeLine(MTMVTimeLine timeLine) {
        // The timeline's native handle goes in the parameter named nativeTrack, followed by the
        // timeline object itself. A null timeline throws NullPointerException before any native
        // call.
        nativeAddToTimeLine(swigCPtr, timeLine.getNativeContext(), timeLine);
    }

    public native void nativeSetTouchCallback(long nativeContext, MTVFXView vfxView, MTTouchInterface touchCallback);

    public void setTouchesCallback(MTTouchInterface delegate) {
        // MTVFXView.this is simply this view; it is handed to native code with the delegate,
        // matching the MTVFXView argument each MTTouchInterface method takes.
        nativeSetTouchCallback(swigCPtr, MTVFXView.this, delegate);
    }

    /**
     * These static natives are called only by the create factories, before any wrapper exists.
     */
    public native static long nativeCreate(float contentWidth, float contentHeight);

    public native static long nativeCreate(float contentWidth, float contentHeight, String resourcePath, String moduleName);


}

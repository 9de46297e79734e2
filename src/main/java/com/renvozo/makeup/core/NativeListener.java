/*
 * Acts as a process-wide sink for engine events. Private static entry points forward each error or
 * timer event to the singleton, which hands it to a registered callback. Error events are recorded
 * every time but forwarded only when the error id is nonzero. Each callback slot holds one
 * listener at a time, and setting a new one replaces the old.
 */
package com.renvozo.makeup.core;

import android.support.annotation.Keep;

import com.renvozo.core.types.NDebug;

@Keep
public class NativeListener {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_LOAD_MATERIAL = -1;
    public static final int ERROR_MAKEUP = -2;
    public static final int ERROR_LOAD_SHADER = -3;
    public static final int ERROR_FILE_MISSING = -4;
    public static final int ERROR_REALTIME_RENDER = -10;

    /**
     * Static, so it is shared process-wide; it is set through an instance method and read through
     * a static one.
     */
    private static boolean needCallBack = true;

    private int ErrorCode = ERROR_NONE;
    private String ErrorInfo = null;
    private ListenerErrorCallback mErrorCallback;
    private ListenerTimerCallback mTimerCallback;

    private int mMakeupPartID = 0;
    private int mMakeupErrorID = 0;
    private String mMakeupErrorInfo = null;
    private MakeupListenerErrorCallback mMakeupErrorCallback;	//美妆回调

    /**
     * The holder class is initialized by the JVM only on the first instance() call, which makes
     * creating the singleton lazy and thread-safe.
     */
    private static class NativeListenerHolder {
        private static final NativeListener listenerInstance = new NativeListener();
    }

    public static NativeListener instance() {
        return NativeListenerHolder.listenerInstance;
    }

    private NativeListener() {

    }

    /**
     * The last part id, error id and info are stored even when the error id is ERROR_NONE. For
     * example, (2, -1, "x") is logged and forwarded, while (2, 0, null) only updates the fields.
     */
    private void onErrorCallBack(int partId, int errorId, String errorInfo) {
        mMakeupPartID = partId;
        mMakeupErrorID = errorId;
        mMakeupErrorInfo = errorInfo;

        if (mMakeupErrorID != ERROR_NONE) {
            NDebug.i(NDebug.TAG, "mMakeupPartID" + mMakeupPartID + "mMakeupErrorID: " + mMakeupErrorID + ".mMakeupErrorInfo: " + mMakeupErrorInfo);
            if (mMakeupErrorCallback != null) {
                mMakeupErrorCallback.makeupListenerErrorCall(partId, errorId, errorInfo);
            } else {
                NDebug.d(NDebug.TAG, "mMakeupErrorCallback is null");
            }
        }
    }

    /**
     * Static entry that routes the event to the singleton's instance handler.
     */
    private static void onErrorStaticCallBack(int partId, int errorId, String errorInfo) {
        NativeListener.instance().onErrorCallBack(partId, errorId, errorInfo);
    }

    public static boolean getNeedCallBack() {
        return needCallBack;

    }

    public void setNeedCallBack(boolean need) {
        needCallBack = need;

    }

    private void onRealtimeTimerCallBack(float currentTime, float totalTimeElapse) {
        // Timer events are dropped when no timer listener is registered.
        if (mTimerCallback != null) {
            mTimerCallback.listenerTimerCall(currentTime, totalTimeElapse);
        }
    }

    private static void onTimerStaticCallBack(float currentTime, float totalTimeElapse) {
        // Static entry for timer events, routed to the singleton the same way as errors.
        NativeListener.instance().onRealtimeTimerCallBack(currentTime, totalTimeElapse);
    }

    public int getErrorCode() {
        return ErrorCode;
    }

    public String getErrorInfo() {
        return ErrorInfo;
    }

    public interface ListenerErrorCallback {
        void listenerErrorCall(int code);
    }

    public interface ListenerTimerCallback {
        void listenerTimerCall(float currentTime, float totalTimeElapse);
    }

    public void setErrorListenerCallback(ListenerErrorCallback errorCallback) {
        this.mErrorCallback = errorCallback;
    }

    public void setTimerListenerCallback(ListenerTimerCallback timerCallback) {
        this.mTimerCallback = timerCallback;
    }


    public void removeErrorListenerCallback() {
        this.mErrorCallback = null;
    }

    public void removeTimerListenerCallback() {
        this.mTimerCallback = null;
    }

    public interface MakeupListenerErrorCallback {
        void makeupListenerErrorCall(int partId, int errorId, String errorInfo);
    }


    /**
     * Replaces any earlier makeup error listener; only the latest one receives events.
     */
    public void setMakeupErrorListenerCallback(MakeupListenerErrorCallback errorCallback) {
        this.mMakeupErrorCallback = errorCallback;
    }

    public void removeMakeupErrorListenerCallback() {
        mMakeupErrorCallback = null;
    }

}

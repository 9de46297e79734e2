/*
 * Java handle for a native group of tracks. wrapVideoGroup asks native code for a group pointer
 * and wraps it only when the pointer is non-zero; subclasses can also use the protected
 * constructor. addTrack2 converts an MTITrack to its native pointer before adding it, and the
 * other methods are native calls for ordering, volume, speed, timing, visibility and track
 * listing. release must be called once, or finalize throws.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public class MTMVGroup {
    @Keep
    protected long mNativeContext;
    /**
     * Set by release so that native_cleanup runs only once; unlike MTITrack.release, this release
     * calls native_cleanup, not native_finalize.
     */
    protected boolean released = false;

    protected MTMVGroup(long ptr) {
        native_setup(ptr);
    }

    /**
     * Returns 0 for a null group.
     */
    public static long getCPtr(MTMVGroup group) {
        return (group == null) ? 0 : group.mNativeContext;
    }

    /**
     * Returns null when native creation yields 0, so callers must check for null.
     */
    public static MTMVGroup wrapVideoGroup(long videoGroupPtr) {
        long groupPtr = createVideoGroup(videoGroupPtr);
        return groupPtr == 0 ? null : new MTMVGroup(groupPtr);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            throw new RuntimeException("MTMVGroup native res leak, please call func `release`");
        }
        super.finalize();
    }

    public void release() {
        if (!released) {
            native_cleanup();
            released = true;
        }
    }

    public native void recycle();

    public native void setZOrder(int zOrder);

    public native void changeZOrder(int newZOrder);

    public native boolean removeTrack(int trackID);

    /**
     * A null track is passed as pointer 0 through MTITrack.getCPtr.
     */
    public boolean addTrack2(MTITrack track) {
        return this.addTrack(MTITrack.getCPtr(track));
    }

    private native boolean addTrack(long value);

    public native float getVolume();

    public native void setVolume(float v);

    public native float getSpeed();

    public native void setSpeed(float speed);

    public final native long getStartPos();

    public native void setStartPos(long startTime);

    public native boolean isVisible();

    public native void setVisible(boolean visible);

    public native int getTrackNum();

    public native int getGroupID();

    public native MTITrack[] getTracks();

    private static native long createVideoGroup(long videoGroupPtr);

    private static native long createPictureGroup(long videoGroupPtr);

    private native long getTrack_native(int index);

    /***
     * 获取group 的duration
     */
    public native long getDuration();

    /***
     * 设置group的 duration
     */
    public native void setDuration(long duration);

    /***
     * 获取总时长
     */
    public native long getTotalTime();

    private native void native_setup(long ptr);

    private native void native_finalize();

    private native void native_cleanup();

    private static native void native_init();

    static {
        // Loads the library before native_init, once per class initialization.
        NativeLibLoader.load();
        native_init();
    }
}

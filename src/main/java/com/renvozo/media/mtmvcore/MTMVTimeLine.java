/*
 * Wraps a native timeline object through a handle kept in mNativeContext. Most of its methods are
 * direct native calls for groups, shaders, uniforms, beauty and background effects, audio fades
 * and transitions. The static initializer loads the native libraries and runs native_init once,
 * before any instance exists, and each constructor then binds a handle through native_setup. Only
 * an instance that owns its handle frees it, in release, and finalize throws if release was never
 * called, so callers must call release when done.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public class MTMVTimeLine
{
    /**
     * True when this wrapper created its native object or was given ownership, and only then does
     * release call native_finalize. It is cleared on the first release, so a second call never
     * finalizes twice.
     */
    protected boolean mOwnsNative;

    @Keep
    private long mNativeContext; // accessed by native methods

    /**
     * Set by release whether or not the handle was owned. finalize throws while it is still false.
     */
    protected boolean mReleased = false;

    /**
     * Runs once when the class loads. The libraries must be loaded before native_init, itself a
     * native method, can be linked.
     */
    static
    {
        NativeLibLoader.loadLibraries();
        native_init();
    }

    /**
     * Passes zero to native_setup and marks this instance as owner, so release will finalize
     * whatever native object setup binds.
     */
    public MTMVTimeLine()
    {
        native_setup(0);
        mOwnsNative = true;
    }

    /**
     * Wraps an existing native context. With takeOwnShip false, release only clears the handle and
     * leaves the native object untouched.
     */
    public MTMVTimeLine(long nativeContext, boolean takeOwnShip)
    {
        mOwnsNative = takeOwnShip;
        native_setup(nativeContext);
    }

    @Deprecated
    public native void setVolume(float volume, int track);

    @Deprecated
    public native float getVolume(int track);

    public native long getDuration();

    public native void setBackgroundType(int bg_type);

    public native void setBackgroundColor(int r, int g, int b);

    public native void setBeautyArea(boolean enable);

    public native void setInnerShaderParam(float saturated, float skin, float face, float width, float angleRadian, float depth);

    public native void setEnableBeauty(boolean enable, int level);

    public native void setInnerShaderParam(int param1, float value);

    public native void setSoftFocusBlur(float blur);

    public native void setSoftFocusMaskFile(String path, boolean setMask);

    public native void setDarkCornerFile(String path, boolean setMask);

    public native void setEnableDarkCorner(boolean enable, float alpha);

    public native void setEnableSoftFocus(boolean enable);

    public native void setAudioFadeIn(int ms);

    public native void setAudioFadeOut(int ms);

    public native void setTransitionFactory(long p, int index);

    public native void setEnableInnerShader(boolean enable);

    public native int getGroupNum();

    public native MTMVGroup[] getGroups();

    public native void removeAllGroups();

    private native boolean removeGroup(long cptr);

    private native long getTextTemplateManager_native();

    public native long[] getTransitionPositions();

    public native boolean hasTransition();

    private native boolean insertGroupBefore(long cptrAnchor, long cptrNew);

    private native long getGroup_native(int index);

    private native void pushFrontGroup(long cptr);

    private native void pushBackGroup(long cptr);

    /**
     * Appends the group at the end of the timeline by handing its native pointer, taken from
     * MTMVGroup.getCPtr, to pushBackGroup.
     */
    public void addGroup(MTMVGroup group)
    {
        pushBackGroup(MTMVGroup.getCPtr(group));
    }

    private native void addSubtitle(long subtitle);

    private native void removeSubtitle(long subtitle);

    private native int addWatermark(long watermark);

    private native int setWatermark(long watermark);

    private native void removeWatermark(long watermark);

    private native void addVFXTrack(long vfx_track);

    private native void removeVFXTrack(long vfx_track);

    @Deprecated
    public native void setLiveFilter(String file);

    private native void setShaderDrawRenderer(ShaderRenderer renderer);

    private native void setShaderDrawFunc(long func);

    private native void setBgm(long music);

    private native long nativeGetBgm();

    private native void nativeSetVolume(float volume);

    private native float nativeGetVolume();

    private native void setTailFactory(long tailFactory);

    public native void setUniformValue(int nIndex, String key, float value);

    public native void setUniformValue(int nIndex, String key, int count, int[] value);

    public native void setUniformValue(int nIndex, String key, int key_length, int value_length, float[] value);

    public static native void setSeed(long seed);

    public native long addShaderByPlanA(int nStart, int nDuration, long shader, long func);

    public native void removeShader(long shader);

    public native void removeShaderByOrder(int ordrednumber);

    public native long addShaderByPlanB(int nStart, int nDuration, long shader, long func);

    public native  long setShader(int orderedNumber,int transitionTime);

    /**
     * Trace for an owner: the first call sees mOwnsNative true and mReleased false, runs
     * native_finalize, then zeroes the handle. A second call skips the owner branch and only
     * zeroes again. A non-owner never reaches native_finalize.
     */
    public void release()
    {
        if (mOwnsNative) {
            mOwnsNative = false;
            if(!mReleased) {
                native_finalize();
                mReleased = true;
            }
        }
        // Cleared for owners and non-owners alike, so getNativeContext returns 0 after release.
        mNativeContext = 0;
        mReleased = true;
    }

    private native void native_setup(long nativeContext);

    private native void native_finalize();

    private native void native_cleanup();

    private static native void native_init();

    public long getNativeContext()
    {
        return mNativeContext;
    }

    /**
     * Acts as a leak check, in that an unreleased instance throws here. The JVM ignores exceptions
     * thrown from finalize, so the throw only halts this finalizer and super.finalize is skipped.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (!mReleased) {
            throw new RuntimeException(
                "MTMVTimeLine native res leak, please call func `release`");
        }
        super.finalize();
    }
}

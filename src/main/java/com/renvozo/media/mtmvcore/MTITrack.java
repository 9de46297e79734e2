/*
 * Java handle for a native media track. Each instance is bound through native_setup and the
 * mNativeContext field, and nearly every method is a native call covering geometry, timing,
 * volume, speed, shaders, uniforms and callbacks. The static block loads the library and runs
 * native_init before first use. Callers must call release when done, because finalize throws
 * otherwise; the callback setters pass the native pointer explicitly along with the Java
 * interface.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.Keep;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

import java.util.Map;

public class MTITrack {
    /**
     * Values for setAudioTimescaleMode.
     */
    public static final int AUDIO_TIMESCALE_MODE_DEFAULT = 0;
    public static final int AUDIO_TIMESCALE_MODE_SOLA = 1;

    @Keep
    protected long mNativeContext;
    /**
     * Guards release so that native_finalize runs at most once.
     */
    protected boolean nativeReleased = false;

    protected MTITrack(long ptr) {
        native_setup(ptr);
    }

    /**
     * Returns the native pointer, or 0 for a null track, which lets MTMVGroup.addTrack2 pass a
     * null track as 0.
     */
    public static long getCPtr(MTITrack track) {
        return (track == null) ? 0 : track.mNativeContext;
    }

    @FunctionalInterface
    @Keep
    public interface before_fl_image {
        Object func(byte[] data, int width, int height, int stride, int format);
    }

    @FunctionalInterface
    @Keep
    public interface after_fl_image {
        void func(Object data);
    }

    @FunctionalInterface
    @Keep
    public interface VFXFuncCallback {
        boolean func(int type, int width, int height, int frameIndex, Object data, Map<String, String> param_str);
    }

    /**
     * The pointer passed is whatever mNativeContext holds at the time of the call.
     */
    public void set_before_fl_image(before_fl_image func) {
        set_before_fl_image(this.getCPtr(this), func);
    }

    public void set_after_fl_image(after_fl_image func) {
        set_after_fl_image(this.getCPtr(this), func);
    }

    public void setVFXFuncA(VFXFuncCallback func) {
        setVFXFuncA(this.getCPtr(this), func);
    }

    public void setVFXFuncB(VFXFuncCallback func) {
        setVFXFuncB(this.getCPtr(this), func);
    }

    /**
     * Calls native_cleanup without changing nativeReleased, so release must still be called
     * afterwards to satisfy finalize.
     */
    public void cleanup() {
        native_cleanup();
    }

    public native void recycle();

    /**
     * Idempotent: a second call does nothing.
     */
    public void release() {
        if (!nativeReleased) {
            native_finalize();
            nativeReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!nativeReleased) {
            throw new RuntimeException("MTITrack native res leak, please call func `release`");
        }
        super.finalize();
    }

    public native void setCenter(float x, float y);

    public native float getCenterX();

    public native float getCenterY();

    public native float getHeight();

    public native void changeZOrder(int newZOrder);

    public native void setZOrder(int zOrder);

    public native long addShaderByPlanA(
            int mType,
            int zOrder,
            long p,
            long playAtTime
    );

    public native long addShaderByPlanB(
            int mType,
            int zOrder,
            long p,
            long playAtTime
    );

    public native int getZOrder();

    public native int getTrackID();

    public native void setWidthAndHeight(float width, float height);

    public native float getWidth();

    public native float getRotateAngle();

    public native void setRotateAngle(float rotateAngle);

    /**
     * 设置播放时长
     */
    public native void setDuration(long us);

    /**
     * 获取播放时长
     */
    public native long getDuration();

    public native long getStartPos();

    public native void setStartPos(long startPos);

    /**
     * 获取裁剪开始时间
     */
    public native long getFileStartTime();

    public native boolean isRepeat();

    /**
     * 是否循环播放
     */
    public native void setRepeat(boolean loop);

    public native boolean isVisible();

    public native void setVisible(boolean visible);

    /**
     * @param v new volume in [0,1]
     * @deprecated use {@link #setVolumeAtTime(float, long)} instead.
     */
    @Deprecated
    public void setVolume(float v) {
        // Same as setting the volume at time 0.
        setVolumeAtTime(v, 0);
    }

    /**
     * @param volume 此track 被过滤后的音频的音量, the range of this param: 0~1(inclusive);
     * @param atTime 在某个时间点的音量设置此音量
     */
    public void setVolumeAtTime(@FloatRange(from = 0f, to = 1f) float volume, @IntRange(from = 0) long atTime) {
        // The range annotations only document the limits; the values reach native code without any
        // Java-side check.
        nativeSetVolumeAtTime(volume, atTime);
    }

    private native void nativeSetVolumeAtTime(float volume, long atTime);

    /**
     * @param startVolume the range of this param: 0~1(inclusive)
     * @param endVolume   the range of this param: 0~1(inclusive)
     * @param startTime   ramp start time
     * @param endTime     ramp end time
     */
    public boolean setVolumeRampFromStartVolume(@FloatRange(from = 0f, to = 1f) float startVolume,
                                                @FloatRange(from = 0f, to = 1f) float endVolume,
                                                @IntRange(from = 0) long startTime, @IntRange(from = 0) long endTime) {
        // Passes the four values straight to native code and returns its boolean.
        return nativeSetVolumeRampFromStartVolume(startVolume, endVolume, startTime, endTime);
    }

    private native boolean nativeSetVolumeRampFromStartVolume(float startVolume, float endVolume, long startTime, long endTime);

    /**
     * These two resets are separate native calls, and native code decides which volume settings
     * each one clears.
     */
    public void cleanVolumeTimeRange() {
        nativeCleanVolumeTimeRange();
    }

    public void cleanVolumeArray() {
        nativeCleanVolumeArray();
    }

    private native void nativeCleanVolumeTimeRange();

    private native void nativeCleanVolumeArray();

    public native float getVolume();

    /**
     * 设置播放时间
     */
    public native void setPlayDuration(long playDuration);

    /***
     * 设置播放速度
     */
    public native void setSpeed(float speed);

    public native float getSpeed();

    /**
     * 设置音频变速模式
     *
     * @param audioTimescaleMode {@link #AUDIO_TIMESCALE_MODE_DEFAULT} 或 {@link #AUDIO_TIMESCALE_MODE_SOLA}
     */
    public native void setAudioTimescaleMode(int audioTimescaleMode);

    /**
     * 是否启动元素特效 Shader
     */
    public native void setEnableInnerShader(boolean enableShader);

    /**
     * 设置元素特效 Shader 控制器参数
     */
    public native void setInnerShaderParam(float x0, float x1, float x2, float x3, float x4, float x5);

    /**
     * 设置元素特效 Shader 控制器单个参数值
     */
    public native void setInnerShaderParam(int index, float value);

    public native void setUseColor(boolean useColor);

    public native void setTextureBgColor(int r, int g, int b, int alpha);

    public native void setTextColor(int r, int g, int b);

    /***
     * @param mTouchCallback Touch 消息回调
     */
    public native void setTouchCallback(TrackTouchListener mTouchCallback);

    public native void removeShader(long p);

    public native void removeShaderByOrder(int shaderID);

    public native void setAlpha(float alpha);

    public native void setTextureRect(float x, float y, float w, float h);

    public native void setFlip(int flip);

    public native int getFlip();

    public native void setScissorBox(float x, float y, float w, float h);

    public native void setAlphaPremultiplied(boolean isKeep);

    public native void setUV(float u0, float v0, float u1, float v1);

    public native void setContentRotateAngle(int angle);

    public native void setScaleType(int scaleType);

    /**
     * Three overloads address a uniform by name under traceId: a float array with an index and
     * count, an int array with an index, or a single float.
     */
    public native void setUniformValue(int traceId, String uniform,
                                       int i, int count, float[] p);

    public native void setUniformValue(int traceId, String uniform,
                                       int i, int[] p);

    public native void setUniformValue(int traceId, String uniform,
                                       float f);


    /**
     * Unlike most natives here, these take the native pointer as an explicit argument.
     */
    private native void set_before_fl_image(long mNativeContext, before_fl_image func);

    private native void set_after_fl_image(long mNativeContext, after_fl_image func);

    private native void setVFXFuncA(long mNativeContext, VFXFuncCallback func);

    private native void setVFXFuncB(long mNativeContext, VFXFuncCallback func);

    private native void native_setup(long ptr);

    private native void native_finalize();

    private native void native_cleanup();

    private static native void native_init();

    static {
        // The library must be loaded before native_init; the static block runs once, before the
        // first instance is made or a static method is called.
        NativeLibLoader.load();
        native_init();
    }
}

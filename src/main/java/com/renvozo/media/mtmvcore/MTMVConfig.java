/*
 * Static-only access to process-wide settings held in native code: the material path, the asset
 * manager, decoder limits, encoder rate control (CRF, GOP, bitrates, frame rate, VBV range and
 * buffer size), and the output MV size. The private constructor prevents instances. The static
 * block loads the native library the first time the class is used; unlike the track and group
 * classes, it calls no native_init.
 */
package com.renvozo.media.mtmvcore;

import android.content.res.AssetManager;
import android.graphics.RectF;

import com.renvozo.flymedia.glx.utils.NativeLibLoader;

public final class MTMVConfig {
    /**
     * No instances are made, because every member is static.
     */
    private MTMVConfig() {

    }

    public static native RectF GetMVShowRect();

    public static native void echoVersion();

    public static native void setLogLevel(int level);

    public static native void setMaterialPath(String path);

    public static native String getMaterialPath();

    public static native void setEnableMediaCodec(boolean isEnable);

    public static native boolean getEnableMediaCodec();

    public static native void setAssetManager(AssetManager assetManager);

    public static native void setMaxDecoderSize(int max);

    public static native int getMaxDecoderSize();


    /**
     * @param newVideoCRF 视频编码的恒定速率因子
     */
    public static native void setVideoCRF(float newVideoCRF);

    public static native float getVideoCRF();

    /**
     * @param newVideoGOP 视频编码出来的两个关键帧的最大间隔
     */
    public static native void setVideoGop(int newVideoGOP);

    public static native int getVideoGop();

    /**
     * @param newBitrate 视频编码的码率
     */
    public static native void setVideoOutputBitrate(long newBitrate);

    public static native long getVideoOutputBitrate();

    /**
     * @param newFrameRate 视频编码的帧率
     */
    public static native void setVideoOutputFrameRate(int newFrameRate);

    public static native int getVideoOutputFrameRate();

    /**
     * @param newBitrate 音频编码的码率
     */
    public static native void setAudioOutputBitrate(long newBitrate);

    public static native long getAudioOutputBitrate();

    /**
     * 设置视频编码时，输出文件中的视频流的码率在 [minRate, maxRate] 范围内
     */
    public static native void setVideoVBVBitrateRange(int minRate, int maxRate);

    public static native int getVideoVBVMaxBitrate();

    public static native int getVideoVBVMinBitrate();

    /**
     * 设置缓存区的大小
     */
    public static native void setVideoVBVBufSize(int bufSize);

    public static native int getVideoVBVBufSize();

    /**
     * Native call that combines a video file and an audio file into output, with start and end
     * passed as doubles; the int result comes from native code.
     */
    public static native int fastMuxAudio(String video, String audio, String output,
                                          double start, double end);

    public static native boolean isVertical();

    /**
     * 设置MV的宽和高
     * @param width 为MV的宽
     * @param height 为MV的高
     */
    public static native void setMVSize(int width, int height);

    /**
     * MV的宽度
     */
    public static native int getMVSizeWidth();

    /**
     * MV的高度
     */
    public static native int getMVSizeHeight();

    /**
     * MV短边
     */
    public static native int getMVShortSide();

    static {
        // Loads the native library once, when the class initializes; every method here is native
        // and depends on it.
        NativeLibLoader.load();
    }
}

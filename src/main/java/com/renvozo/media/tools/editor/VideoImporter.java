/*
 * Template for probing a video. open and close manage the shared mOpened flag and delegate the
 * real work to openInternal and closeNative. Each public getter calls the matching read method
 * only while mOpened is true. Callers open, read properties, then close and release. The default
 * release does nothing.
 */
package com.renvozo.media.tools.editor;

import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Base class that opens a video file and reports its properties.
 * <p>
 * Callbacks are delivered through a {@link VideoImporter.Listener} instance.
 */
public abstract class VideoImporter {
    private static final String TAG = "b";
    /**
     * These are instance constants, so each object carries its own copy. mState starts at
     * STATE_CLOSED.
     */
    public final int STATE_CLOSED = 0;
    public final int STATE_OPENED = 1;
    public final int STATE_ERROR = 2;
    ArrayList<Object> mListeners = new ArrayList<Object>(2);
    public boolean mReady = false;
    protected long mStartTime = 0, mEndTime = 0, mPosition = -1;
    protected float mSpeed = 0.0f;
    private long mMaxBitrate = 0, mMinBitrate = 0;
    private float mFrameRate = 0;
    boolean mOpened = false;
    /**
     * Holds a single listener, and setting a new one replaces the old one.
     */
    private Listener mListenerRef;
    private long mSampleLimit;
    protected int mCount = 0;
    public int mState = STATE_CLOSED;

    public VideoImporter() {

    }

    public void release() {

    }

    /**
     * Set the max sample count
     *
     * @param limit
     *            The given sample count
     */
    public void setSampleLimit(int limit) {
        mSampleLimit = limit;
    }

    /**
     * Open the video at the given path.
     *
     * @param path
     *            Video source path
     * @return true -- success, false -- failed
     */
    public boolean open(final String path) {
        if (path == null) {
            return false;
        }
        if (mOpened) {
            close();
        }
        if (!new File(path).exists()) {
            return false;
        }
        try {
            mOpened = openInternal(path);
        } catch (Throwable e) {
            e.printStackTrace();
            mOpened = false;
        }
        return mOpened;
    }

    /**
     * Close the opened video.
     */
    public void close() {
        if (!mOpened) {
            return;
        }
        closeNative();
        mOpened = false;
    }

    protected abstract  boolean openInternal(final String path);

    /**
     * Width and height return 0 when nothing is open.
     */
    public int getVideoWidth2() {
        int width;
        if (mOpened) {
            width = readVideoWidth();
        } else {
            Logger.debug(TAG, "video not opened [getVideoWidth()]");
            width = 0;
        }
        return width;
    }

    public int getVideoHeight() {
        int height;
        if (mOpened) {
            height = readVideoHeight();
        } else {
            Logger.debug(TAG, "video not opened(getVideoHeight)");
            height = 0;
        }
        return height;
    }

    /**
     * Unlike width and height, the bitrate and frame rate getters cache each read. When closed
     * they return the value from the last read made while open, or 0 if there was none. For
     * example, getMaxBitrate after close returns what it read while the file was open.
     */
    public long getMaxBitrate() {
        if (mOpened) {
            mMaxBitrate = readMaxBitrate();
        } else {
            Logger.debug(TAG, "video not opened(getVideoHeight)");
        }
        return mMaxBitrate;
    }

    public long getMinBitrate() {
        if (mOpened) {
            mMinBitrate = readMinBitrate();
        } else {
            Logger.debug(TAG, "video not opened(getVideoHeight)");
        }
        return mMinBitrate;
    }

    public float getFrameRate() {
        if (mOpened) {
            mFrameRate = readFrameRate();
        } else {
            Logger.debug(TAG, "video not opened(getVideoHeight)");
        }
        return mFrameRate;
    }

    /**
     * A Throwable from readDuration is printed and 0 is returned, the same as when nothing is
     * open.
     */
    public double getDuration() {
        if (!mOpened) {
            Logger.debug(TAG, "video not opened");
            return 0.0;
        }
        double duration = 0;
        try {
            duration = readDuration();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Logger.verbose(TAG, "duration " + duration);
        return duration;
    }

    /**
     * Rotation likewise falls back to 0 on an error or when nothing is open.
     */
    public int getVideoRotation() {
        int rotation;
        if (!mOpened) {
            Logger.debug(TAG, "video not opened(getVideoRotation)");
            return 0;
        }
        try {
            rotation = readRotation();
        } catch (Throwable t) {
            t.printStackTrace();
            rotation = 0;
        }
        return rotation;
    }

    public int getShowWidth2() {
        int showWidth;
        if (mOpened) {
            showWidth = readShowWidth();
        } else {
            Logger.debug(TAG, "video not opened(getShowWidth())");
            showWidth = 0;
        }
        return showWidth;
    }

    public int getShowHeight() {
        int showHeight;
        if (mOpened) {
            showHeight = readShowHeight();
        } else {
            Logger.debug(TAG, "video not opened[getShowHeight]");
            showHeight = 0;
        }
        return showHeight;
    }

    /**
     * Returns 0 when closed. Errors from readVideoBitrate are not caught.
     */
    public long getVideoBitrate() {
        return mOpened ? readVideoBitrate() : 0;
    }

    public Listener getListener2() {
        return mListenerRef;
    }

    public void setListener(Listener listener) {
        mListenerRef = listener;
    }

    protected abstract long readVideoBitrate();

    protected abstract int readShowHeight();

    protected abstract void closeNative();

    protected abstract int readVideoWidth();

    protected abstract int readVideoHeight();

    protected abstract double readDuration();

    protected abstract long readMaxBitrate();

    protected abstract long readMinBitrate();

    protected abstract int readRotation();

    protected abstract float readFrameRate();

    protected abstract int readShowWidth();

    /***
     * Callback for events of a {@link VideoImporter}.
     */
    public interface Listener {
        /**
         * In VideoFilterEdit, current and total come straight from postInfo's cur_pos and total.
         */
        void onProgress(VideoImporter videoImport, double current, double total);

        void onError(VideoImporter videoImport);

        void onFinished(VideoImporter videoImport);

        void onOpened(VideoImporter videoImport);
    }
}

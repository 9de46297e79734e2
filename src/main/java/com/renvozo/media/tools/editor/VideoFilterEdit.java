/*
 * Opens a media file through a native MediaFilter and caches its real and display sizes, rotation,
 * bitrates and stream durations. Duration and frame rate are read from the filter on each call
 * instead. postInfo maps an event id to a callback on the single Listener held by VideoImporter.
 * The filter is closed through close, which reaches closeNative, and freed separately by release.
 * HardwareVideoImporter uses it this way as a short-lived probe.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.media.tools.NativeLoader;
import com.renvozo.media.tools.filter.MediaFilter;
import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

class VideoFilterEdit extends VideoImporter {
    private static final Handler sMainHandler ;
    static {
        // Libraries load before the main-thread handler is created, so native methods such as
        // CreateJniCallBack can be linked when first used.
        NativeLoader.loadLibraries();
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public enum MeiPaiWaterMarkType {
        WATERMARK_NONE,
        WATERMARK_TOP_LEFT,
        WATERMARK_TOP_RIGHT,
        WATERMARK_BOTTOM_LEFT,
        WATERMARK_BOTTOM_RIGHT
    }

    public enum MTVideoImportSizeMode {
        MT_IMPORT_MAX_SIZE,
        MT_IMPORT_MIN_SIZE,
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        MT_IMPORT_FREE,
    }

    /**
     * Its returned value is passed to MediaFilter.open on each openInternal call.
     */
    public native long CreateJniCallBack();

    /**
     * The listener is read under the class lock and held only weakly while dispatching. Ids other
     * than 1 to 4 are dropped, and nothing is sent while sDisabled is true or no listener is set.
     * Callbacks run on the calling thread, not through sMainHandler.
     */
    public void postInfo(final int event_id, final double cur_pos,final double total){
        if(sDisabled)
            return;
        WeakReference<Listener> weakL = null;
        synchronized (VideoFilterEdit.class) {
            if (getListener2() == null) {
                Logger.info("[VideoFilterEdit]_postInfo getListener() == null return" );
                return;
            }
            weakL = new WeakReference<>(getListener2());
        }
        // event ids: 1 opened, 2 progress, 3 error, 4 finished
        if (event_id == 1) {
            if (weakL.get() != null) {
                Listener l = weakL.get();
                if (l != null) {
                    l.onOpened(this);
                }
            }
        } else if (event_id == 2) {
            if (weakL.get() != null) {
                Listener l = weakL.get();
                if (l != null) {
                    l.onProgress(this, cur_pos ,total );
                }
            }
        } else if (event_id == 3) {
            if (weakL.get() != null) {
                Listener l = weakL.get();
                if (l != null) {
                    l.onError(this);
                }
            }
        } else if (4 == event_id) {
            if (weakL.get() != null) {
                Listener l = weakL.get();
                if (l != null) {
                    l.onFinished(this);
                }
            }
        }
    }

    /**
     * Tracks whether mFilter holds an open file. It is separate from VideoImporter's mOpened.
     */
    private boolean mOpened2 = false;
    private MediaFilter mFilter = new MediaFilter();
    private int mFlags = 0;
    private int mVideoWidth, mVideoHeight, mShowWidth, mShowHeight, mRotation;
    /**
     * mMaxBitrate2 and mMinBitrate2 hold the video and audio stream durations, and readMaxBitrate
     * and readMinBitrate return them.
     */
    private long mVideoBitrate, mAudioBitrate, mMaxBitrate2, mMinBitrate2;
    private static boolean sDisabled = false;

    private final File mCacheDir;

    public VideoFilterEdit(Context context) {
        // Calls getExternalCacheDir on the context, so the context must not be null.
        mCacheDir = context.getExternalCacheDir();
    }

    @Override
    protected boolean openInternal(String path) {
        // Reopening closes the filter first, so the previous file is not left open in it.
        if(mOpened2){
            mFilter.close();
        }
        Logger.verbose("[VideoFilterEdit]init");
        long mp= CreateJniCallBack();
        mFilter.init();

        // The existence check comes after init, so init and the callback creation run even for a
        // missing path.
        if(!new File(path).exists()){
            return mOpened2;
        }

        try {
            mOpened2 = mFilter.open(path,mp);
            // The cached fields are read only after a successful open. On failure they keep their
            // earlier values.
            if(mOpened2){
                mVideoWidth= mFilter.getMediaRealWidth();
                mVideoHeight = mFilter.getMediaRealHeight();
                mShowWidth = mFilter.getMediaShowWidth();
                mShowHeight = mFilter.getMediaShowHeight();
                mRotation = mFilter.getMediaRotate();
                mVideoBitrate = mFilter.getMediaVideoRate();
                mAudioBitrate = mFilter.getMediaAudioRate();
                mMaxBitrate2 = mFilter.getVideoStreamDuration();
                mMinBitrate2 = mFilter.getAudioStreamDuration();

                Logger.verbose("[VideoFilterEdit]mVideoWidth " + mVideoWidth + " mVideoHeight "
                        + mVideoHeight + "mRotation" + mRotation  + "mVideoBitrate" + mVideoBitrate + "mAudioBitrate" + mAudioBitrate + "mediaduration " + mFilter.getMediaDuration());
                return true;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return false;
    }

    @Override
    protected long readVideoBitrate(){
        return mVideoBitrate;
    }

    @Override
    protected int readShowHeight(){
        return mShowHeight;
    }

    /**
     * Reached through close only when the base open succeeded. It logs and returns if the filter
     * is not open; otherwise it closes the filter and clears mOpened2.
     */
    @Override
    protected void closeNative(){
        if(!mOpened2){
            Logger.error("[VideoFilterEdit]Cut video err, open file first!");
            return ;
        }
        mFilter.close();
        Logger.debug("[VideoFilterEdit]video close");
        mOpened2 = false;
    }

    @Override
    protected int readVideoWidth(){
        return mVideoWidth;
    }

    @Override
    protected int readVideoHeight(){
        return mVideoHeight;
    }

    /**
     * Queried live from the filter, unlike the cached sizes.
     */
    @Override
    protected double readDuration(){
        return mFilter.getMediaDuration();
    }

    @Override
    protected long readMaxBitrate(){
        return mMaxBitrate2;
    }

    @Override
    protected long readMinBitrate(){
        return mMinBitrate2;
    }

    @Override
    protected int readRotation(){
        return mRotation;
    }

    @Override
    protected float readFrameRate(){
        return mFilter.getAverFrameRate();
    }

    @Override
    protected int readShowWidth() {
        return mShowWidth;
    }

    /**
     * Releases the native filter. The filter is closed through close(), not here.
     */
    @Override
    public void release() {
        mFilter.release();
    }
}

/*
 * Reads a video's size, rotation, duration, bitrates and frame rate once, at open. It opens the
 * file with a temporary VideoFilterEdit, copies its values and frees it. After that every read
 * method returns the cached fields, and the show width and height swap the stored dimensions when
 * the rotation is 90 or 270. closeNative has nothing to free because the filter is already gone
 * after open.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;

import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Importer for API 16 and above; reads the video properties through
 * {@link VideoFilterEdit}.
 */
@TargetApi(16)
class HardwareVideoImporter extends VideoImporter {
    private static final File sExternalDir = Environment.getExternalStorageDirectory();

    private static boolean sInitialized = false;
    private static EditorPlaceholder sHolder = null;

    ArrayList<Object> mListeners2 ;

    HardwareCodecHolder mCodecHolder;

    private String mPath;
    /**
     * mRotation is in degrees as reported by VideoFilterEdit, and only 90 and 270 swap the show
     * dimensions.
     */
    private int mVideoWidth, mVideoHeight, mRotation = 0;
    private double mDuration;
    private long mMaxBitrate3, mMinBitrate3, mVideoBitrate;
    private float mFrameRate2;
    private final int mTrackTypeVideo = 2, mTrackTypeAudio = 1;
    private boolean mPrepared = false;
    private Context mContext;
    private int mFrameCount = 0, mCapacity = 0;
    private float[] mMatrix = new float[16];
    private boolean mReleased = false;

    /**
     * Frees the codec holder if one was set. The temporary filter used by openInternal has already
     * been released there.
     */
    @Override
    public void release() {
        if (mCodecHolder != null) {
            mCodecHolder.release();
        }
    }

    /**
     * Constructor of the class.
     *
     * @param context
     *            The context of the application.
     */
    HardwareVideoImporter(Context context) {
        mListeners2 = new ArrayList<Object>(2);

        mContext = context;
        // Sets the base class sample limit to 4000000.
        setSampleLimit(4000000);
    }

    @Override
    protected boolean openInternal(final String path) {
        VideoFilterEdit v = new VideoFilterEdit(mContext);
        // A failed open returns false before any field is copied, so the previous values stay in
        // place.
        if (!v.open(path)) {
            Logger.error("[VideoEditorHardware]Open file error!:" + path);
            return false;
        }
        // Each getter goes through VideoImporter, which reads the filter's values because v opened
        // successfully.
        mRotation = v.getVideoRotation();
        mVideoWidth = v.getVideoWidth2();
        mVideoHeight = v.getVideoHeight();
        mDuration = v.getDuration();
        mMaxBitrate3 = v.getMaxBitrate();
        mMinBitrate3 = v.getMinBitrate();
        mVideoBitrate = v.getVideoBitrate();
        mFrameRate2 = v.getFrameRate();
        // Clean up.
        v.close();
        // close() above closes its filter; release() frees the native filter.
        v.release();
        Logger.verbose("[VideoEditorHardware]Message : " + mVideoHeight+" : "+ mVideoWidth+" : "+mDuration+" "+mRotation);

        // Accepts the file only when width, height and duration are all non-zero. For example, a
        // result with zero height is rejected even though the filter opened. mPath is stored only
        // on success.
        if(mVideoHeight!=0&&mVideoWidth!=0&&mDuration!=0){
        mPath = path;
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected long readVideoBitrate(){
        return mVideoBitrate;
    }

    /**
     * At 90 or 270 degrees the frame is shown on its side, so the displayed height is the stored
     * width. For example, 1920x1080 at 90 gives a show height of 1920.
     */
    @Override
    protected int readShowHeight(){
        if(mRotation == 90 || mRotation == 270){
            return mVideoWidth;
        }else{
            return mVideoHeight;
        }
    }

    /**
     * Nothing stays open after openInternal, so there is nothing to close here.
     */
    @Override
    protected void closeNative() {
        //这边可以什么都不做。
    }

    @Override
    protected int readVideoWidth(){
        return mVideoWidth;
    }

    @Override
    protected int readVideoHeight(){
        return mVideoHeight;
    }

    @Override
    protected double readDuration(){
        return mDuration;
    }

    @Override
    protected long readMaxBitrate(){
        return mMaxBitrate3;
    }

    @Override
    protected long readMinBitrate(){
        return mMinBitrate3;
    }

    @Override
    protected int readRotation(){
        return mRotation;
    }

    @Override
    protected float readFrameRate(){
        return mFrameRate2;
    }

    /**
     * Mirror of readShowHeight: 1920x1080 at 270 gives a show width of 1080.
     */
    @Override
    protected int readShowWidth(){
        if(mRotation == 90 || mRotation == 270){
            return mVideoHeight;
        }else{
            return mVideoWidth;
        }
    }
}

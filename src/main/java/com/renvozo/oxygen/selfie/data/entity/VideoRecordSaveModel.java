/*
 * Serializable state of a recorded video being saved. It holds the video path, first-frame image
 * path, background music path, whether the video has been saved, whether it must be written again,
 * and an original-volume flag that starts true. Only getBgMusicPath adds logic; the other methods
 * are plain getters and setters.
 */
package com.renvozo.oxygen.selfie.data.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class VideoRecordSaveModel implements Serializable {
    //视频数据保存路径
    private String mVideoSavePath;
    //是否保存
    private boolean mHasSaveVideo;
    //视频首帧图片保存路径
    private String mVideoFirstFrameSavePath;
    //原视频保存状态
    private boolean mOrignalVolumStatus = true;
    private String mBgMusicPath;
    //是否需要重新回写视频
    private boolean mResaveVideo;

    /**
     * Returns an empty string in place of null, so callers never get null from this getter, and an
     * empty stored path also comes back empty.
     */
    public String getBgMusicPath() {
        if (TextUtils.isEmpty(mBgMusicPath)) {
            return "";
        }
        return mBgMusicPath;
    }

    public void setBgMusicPath(String bgMusicPath) {
        mBgMusicPath = bgMusicPath;
    }

    public String getVideoSavePath() {
        return mVideoSavePath;
    }

    public void setVideoSavePath(String videoSavePath) {
        mVideoSavePath = videoSavePath;
    }

    /**
     * The inverse of isHasSaveVideo, so it is true until setHasSaveVideo(true) is called.
     */
    public boolean isNeedSaveVideo() {
        return !mHasSaveVideo;
    }

    public boolean isHasSaveVideo() {
        return mHasSaveVideo;
    }

    public void setHasSaveVideo(boolean hasSaveVideo) {
        mHasSaveVideo = hasSaveVideo;
    }

    public String getVideoFirstFrameSavePath() {
        return mVideoFirstFrameSavePath;
    }

    public void setVideoFirstFrameSavePath(String videoFirstFrameSavePath) {
        mVideoFirstFrameSavePath = videoFirstFrameSavePath;
    }

    public boolean isOrignalVolumStatus() {
        return mOrignalVolumStatus;
    }

    public void setOrignalVolumStatus(boolean orignalVolumStatus) {
        mOrignalVolumStatus = orignalVolumStatus;
    }

    public boolean isResaveVideo() {
        return mResaveVideo;
    }

    public void setResaveVideo(boolean resaveVideo) {
        mResaveVideo = resaveVideo;
    }
}

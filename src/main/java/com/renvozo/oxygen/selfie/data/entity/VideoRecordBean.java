/*
 * Public mutable fields describing a recording: save path, timestamp flag, orientation (default
 * 0), and output width and height.
 */
package com.renvozo.oxygen.selfie.data.entity;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

/**
 * 视频录制数据类
 */

public class VideoRecordBean extends BaseBean {
    //视频数据保存路径
    public String mVideoPath;
    //带时间戳调用视频滤镜
    public boolean mIsAtmosphereWithTime;
    //当前录制的旋转角度
    public int mCurrentOrientation = 0;
    //预览大小
    public int mOutputWidth;
    public int mOutputHeight;
}

package com.renvozo.oxygen.selfie.video;

import com.renvozo.library.util.device.DeviceUtil;

/**
 *  设置录制的相关配置
 */
public class RecordConfig {
    /**
     * 录制的最大时间
     */
    private long maxDuration;
    /**
     * 录制的最小时间
     */
    private long minDuration;
    /**
     * 设置滑片的比例
     */
    private float ratio;

    public boolean enabled = true;

    public String path;

    /**
     * 设置录制的最长时间和和最短时间
     * @param maxDuration
     * @param minDuration
     */
    public  RecordConfig(float maxDuration,float minDuration){
        // Arguments are in seconds and stored in milliseconds. For example, minDuration 3 gives
        // 3000, and maxDuration 10 gives 10000 with this factor.
        this.maxDuration=(long)(maxDuration*1000);
        this.minDuration=(long)(minDuration*1000);
        // ratio is DeviceUtil.getScreenWidth() per millisecond of maxDuration, so a duration in milliseconds times
        // ratio scales onto that range.
        ratio=(float) DeviceUtil.getScreenWidth()/this.maxDuration;
    }

    public float getRatio() {
        return ratio;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMinDuration() {
        return minDuration;
    }
}

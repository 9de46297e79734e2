/*
 * Holds integer constants for face detection modes and feature flags, an assets path and an IntDef
 * annotation that limits mode arguments to the fifteen listed values. An instance only stores the
 * mode last set.
 */
package com.renvozo.core.mbccore.face;

import android.support.annotation.IntDef;

public class MBCFaceConstant {
    /**
     * 人脸检测相关常量
     */
    public static final int FaceDetectMode_FD                      = 1;
    /**
     * Also used by FaceData.toString as the landmark type when it reads points.
     */
    public static final int FaceDetectMode_FA                      = 2;
    public static final int FaceDetectMode_FD_FA                   = 3;
    public static final int FaceDetectMode_FA_EARS                 = 4;
    public static final int FaceDetectMode_FD_FA_EARS              = 5;
    public static final int FaceDetectMode_FT_FD_NORMAL            = 6;
    public static final int FaceDetectMode_FT_NOFD_NORMAL          = 7;
    public static final int FaceDetectMode_FT_FD_ACCURATE          = 8;
    public static final int FaceDetectMode_FT_NOFD_ACCURATE        = 9;
    public static final int FaceDetectMode_FT_FD_NORMAL_EARS       = 10;
    public static final int FaceDetectMode_FT_NOFD_NORMAL_EARS     = 11;
    public static final int FaceDetectMode_FT_FD_ACCURATE_EARS     = 12;
    public static final int FaceDetectMode_FT_NOFD_ACCURATE_EARS   = 13;
    public static final int FaceDetectMode_FT_FD_FAST              = 14;
    public static final int FaceDetectMode_ALL                     = 15;

    /**
     * 人脸特征常量
     */
    public static final int FeatureDetect_None                     = 0;

    /**
     * The feature flags are distinct bits that can be combined with OR: Age | Gender | Race = 1 +
     * 2 + 4 = 7, and None is 0.
     */
    public static final int FeatureDetect_Age                      = 1;
    public static final int FeatureDetect_Gender                   = 1 << 1;
    public static final int FeatureDetect_Race                     = 1 << 2;

    /**
     * 人脸检测相关配置文件路径
     */
    public static final String assetsModelPath = "models/fdfa";


    /**
     * 人脸检测模式
     */
    @IntDef(value = {FaceDetectMode_FD,
            FaceDetectMode_FA,
            FaceDetectMode_FD_FA,
            FaceDetectMode_FA_EARS,
            FaceDetectMode_FD_FA_EARS,
            FaceDetectMode_FT_FD_NORMAL,
            FaceDetectMode_FT_NOFD_NORMAL,
            FaceDetectMode_FT_FD_ACCURATE,
            FaceDetectMode_FT_NOFD_ACCURATE,
            FaceDetectMode_FT_FD_NORMAL_EARS,
            FaceDetectMode_FT_NOFD_NORMAL_EARS,
            FaceDetectMode_FT_FD_ACCURATE_EARS,
            FaceDetectMode_FT_NOFD_ACCURATE_EARS,
            FaceDetectMode_FT_FD_FAST,
            FaceDetectMode_ALL,
    }, flag = false)
    public @interface FaceDetectMode {
    }

    /**
     * Marked with FaceDetectMode, whose IntDef sets flag = false, so lint accepts a single listed
     * value but not bitwise combinations. The check is lint-only, and at runtime any int is
     * stored.
     */
    private @FaceDetectMode
    int mode;

    /**
     * 设置人脸检测模式
     *
     * @param mode
     */
    public void setFaceDetectMode(@FaceDetectMode int mode) {
        // Overwrites any earlier mode without validation.
        this.mode = mode;
    }
}

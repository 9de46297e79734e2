/*
 * Holds the default model directory that faceDetect_init uses when none is given, the
 * feature-detection flag values, and the detection modes whose int codes setFaceDetectMode sends
 * to native code.
 */
package com.renvozo.core.facedetect;

public class MTFaceConstant {
    public static final String assetsModelPath = "models/fdfa";
    /**
     * The non-zero flags are distinct powers of two, so any combination has a unique sum.
     */
    public static final int FeatureDetect_None = 0;
    public static final int FeatureDetect_Age = 1;
    public static final int FeatureDetect_Gender = 2;
    public static final int FeatureDetect_Race = 4;
    public static final int FeatureDetect_FR = 8;

    public enum FaceDetectMode {
        FaceDetectMode_FD(1),
        FaceDetectMode_FA(2),
        FaceDetectMode_FD_FA(3),
        FaceDetectMode_FT_FD_FAST(4),
        FaceDetectMode_FT_NOFD_FAST(5),
        FaceDetectMode_FT_FD_NORMAL(6),
        FaceDetectMode_FT_NOFD_NORMAL(7),
        FaceDetectMode_FT_FD_ACCURATE(8),
        FaceDetectMode_FT_NOFD_ACCURATE(9);

        public final int mode;

        FaceDetectMode(int mode) {
            this.mode = mode;
        }
    }

}

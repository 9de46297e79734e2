package com.renvozo.core.mtbodypose;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

/**
 * 人体骨骼点识别类
 */
public class MTBodyposeDetector {
    public static final int BODYPOSE_DETERTOR_TYPE_STATICIMAGE = 0;
    public static final int BODYPOSE_DETERTOR_TYPE_REALTIME = 1;

    static {
        System.loadLibrary("yuv");
        System.loadLibrary("mtcvlite");
        System.loadLibrary("Manis");
        System.loadLibrary("mtimage");
        System.loadLibrary("mtbodypose");
    }

    /**
     * Native detector handle. 0 means it was never created or has been released. In that state run
     * returns 0 and getDetectorType returns -1.
     */
    private long mNativeClassID = 0;
    private boolean mCloseOptflow = false;
    /**
     * Starts as realtime whatever estimateStat was given at creation. Only setDetectorType changes
     * it.
     */
    private int mDetectorType = BODYPOSE_DETERTOR_TYPE_REALTIME;

    /**
     * 人体骨骼点识别方法
     */
    private MTBodyposeDetector() {
        // No native detector is created here, so getDetectorIsLoadModel() stays false until a
        // switchModel call.
        mNativeClassID = 0;
    }


    /**
     * 人体骨骼点识别方法
     *
     * @param detectorPath 识别模型存储地址
     * @param configPath   识别模型配置文件
     * @param modelPath    识别模型
     */
    private MTBodyposeDetector(String detectorPath, String configPath, String modelPath, AssetManager am, int estimateStat, int threadNum) {
        if (mNativeClassID != 0) {
            return;
        }
        mNativeClassID = nativeMTBodyposeCreate(detectorPath, configPath, modelPath, am, estimateStat, threadNum);
    }

    /**
     * 创建一个骨骼点检测器实例
     *
     * @return 骨骼点检测器实例
     */
    public static MTBodyposeDetector create() {
        return new MTBodyposeDetector();
    }

    /**
     * 创建一个骨骼点检测器实例
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     * @return 骨骼点检测器实例
     */
    public static MTBodyposeDetector create(String detectorPath, String configPath, String modelPath) {
        // This overload passes no AssetManager, estimateStat 30 and 2 threads. switchModel with
        // three arguments uses the same values.
        return new MTBodyposeDetector(detectorPath, configPath, modelPath, null, 30, 2);
    }

    /**
     * 创建一个骨骼点检测器实例
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     * @param estimateStat 1表示实时模式 0表示静态模式
     * @param threadNum    线程个数
     * @return 骨骼点检测器实例
     */
    public static MTBodyposeDetector create(String detectorPath, String configPath, String modelPath, int estimateStat, int threadNum) {
        return new MTBodyposeDetector(detectorPath, configPath, modelPath, null, estimateStat, threadNum);
    }

    /**
     * 创建一个骨骼点检测器实例
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     * @param am           AssetManager
     * @param estimateStat 1表示实时模式 0表示静态模式
     * @param threadNum    线程个数
     * @return 骨骼点检测器实例
     */
    public static MTBodyposeDetector create(String detectorPath, String configPath, String modelPath, AssetManager am, int estimateStat, int threadNum) {
        return new MTBodyposeDetector(detectorPath, configPath, modelPath, am, estimateStat, threadNum);
    }

    public static native long nativeMTBodyposeCreate(String detectorPath, String configPath, String modelPath, AssetManager am, int estimateStat, int threadNum);

    public static native void nativeMTBodyposeRelease(long nHandle);

    public static native float[] nativeMTBodyposeGetBoxs(long nHandle, long boxPtr);

    public static native int nativeMTBodyposeRun(int inFormat, byte[] inImage, int inWidth, int inHeight, int inStride, int[] detectorPoint, int detectorBodyCount, boolean[] detectorMultiPerson, boolean bCloseOptflow, float fPadRate, int showRatioInverse, int angle, long nHandle, long dataPtr);

    public static native int nativeMTBodyposeRunBuffer(int inFormat, ByteBuffer inImage, int inWidth, int inHeight, int inStride, int[] detectorPoint, int detectorBodyCount, boolean[] detectorMultiPerson, boolean bCloseOptflow, float fPadRate, int showRatioInverse, int angle, long nHandle, long dataPtr);

    public static native String nativeMTBodyposeGetVersion();

    public static native void nativeMTBodyposeSetEstimateStat(long nHandle, int nType);

    /**
     * 获取候选体检测框信息
     *
     * @param box 候选检测框容器
     * @return 是否检测到人体和检测框的真实数据
     */
    public float[] GetBoxs(MTBodyPoseBox box) {
        // The box handle goes first and this detector's handle second.
        return nativeMTBodyposeGetBoxs(box.nativeInstance(), this.mNativeClassID);
    }

    /**
     * 获取当前检测方式是否为单图检测方式
     *
     * @return 获取当前检测方式是否为单图检测方式
     */
    public boolean getDetectorIsCloseOptflow() {
        return mCloseOptflow;
    }

    /**
     * 是否加载模型成功
     *
     * @return 是否加载模型成功
     */
    public boolean getDetectorIsLoadModel() {
        return mNativeClassID != 0;
    }

    /**
     * 获取当前模型类型
     *
     * @return 当前模型类型
     */
    public int getDetectorType() {

        if (mNativeClassID != 0) {
            return mDetectorType;
        } else {
            return -1;
        }
    }

    /**
     * 回收人体骨骼点识别类
     */
    public void release() {
        if (mNativeClassID != 0) {
            nativeMTBodyposeRelease(mNativeClassID);
            // Zeroing the handle makes a repeat call skip the native release and makes run return
            // 0 afterwards.
            mNativeClassID = 0;
        }
    }

    /**
     * 人体骨骼点检测方法
     *
     * @param inFormat      输入图片的格式
     * @param inImage       输入图片数据
     * @param inWidth       输入图片的宽
     * @param inHeight      输入图片的高
     * @param inStride      输入图片的行跨度
     * @param padRate       单图模式下检测模型输入的参数
     * @param showRatio     此次检测用户观察的大约比例
     * @param angle         0x0000， 0x0001， 0x0002， 0x0003
     * @param detectorData  人体骨骼点检测结果数据
     * @return 检测到的人体个数的真实数据
     */
    public synchronized int run(int inFormat, ByteBuffer inImage, int inWidth, int inHeight, int inStride, float padRate, int showRatio, int angle, MTBodyposeData detectorData) {
        // Without a detector or data handle, the body count is reset to 0. The detectorData point
        // getters then return null instead of old results.
        if (mNativeClassID == 0) {
            detectorData.setDetectorBodyCount(0);
            return 0;
        }

        if (detectorData.nativeInstance() == 0) {
            detectorData.setDetectorBodyCount(0);
            return 0;
        } else {
            // One-element arrays serve as out-parameters that the native call fills. They carry
            // the reported point count and the multi-person flag.
            int[] bodyPointType = new int[1];
            boolean[] bodyMultiPerson = new boolean[1];
            // The body limit is read from detectorData, which matches the count its native
            // container was created with.
            int ret = MTBodyposeDetector.nativeMTBodyposeRunBuffer(inFormat, inImage, inWidth, inHeight, inStride,
                    bodyPointType, detectorData.getDetectorBodyCountLimit(), bodyMultiPerson, mCloseOptflow,
                    padRate, showRatio, angle, detectorData.nativeInstance(), mNativeClassID);
            detectorData.setDetectorMultipersonScene(bodyMultiPerson[0]);
            // The native call reports a raw point count. Only 14 and 16 map to type constants, and
            // any other value becomes -1.
            if (bodyPointType[0] == 14) {
                detectorData.setDetectorPointType(MTBodyposeData.BODYPOSEPOINT_TYPE_14);
            } else if (bodyPointType[0] == 16) {
                detectorData.setDetectorPointType(MTBodyposeData.BODYPOSEPOINT_TYPE_16);
            } else {
                detectorData.setDetectorPointType(-1);
            }
            // The count is set last and is whatever the native call returned. It gates the point
            // getters of detectorData.
            detectorData.setDetectorBodyCount(ret);
            return ret;
        }
    }


    /**
     * 人体骨骼点检测方法
     * @param inFormat      输入图片的格式
     * @param inImage       输入图片数据
     * @param inWidth       输入图片的宽
     * @param inHeight      输入图片的高
     * @param inStride      输入图片的行跨度
     * @param padRate       单图模式下检测模型输入的参数
     * @param showRatio     此次检测用户观察的大约比例
     * @param angle         0x0000， 0x0001， 0x0002， 0x0003
     * @param detectorData  人体骨骼点检测结果数据
     * @return 检测到的人体个数的真实数据
     */
    public synchronized int run(int inFormat, byte[] inImage, int inWidth, int inHeight, int inStride, float padRate, int showRatio, int angle, MTBodyposeData detectorData) {
        if (mNativeClassID == 0) {
            detectorData.setDetectorBodyCount(0);
            return 0;
        }

        if (detectorData.nativeInstance() == 0) {
            detectorData.setDetectorBodyCount(0);
            return 0;
        } else {
            int[] bodyPointType = new int[1];
            boolean[] bodyMultiPerson = new boolean[1];
            int ret = MTBodyposeDetector.nativeMTBodyposeRun(inFormat, inImage, inWidth, inHeight, inStride,
                    bodyPointType, detectorData.getDetectorBodyCountLimit(), bodyMultiPerson, mCloseOptflow,
                    padRate, showRatio, angle, detectorData.nativeInstance(), mNativeClassID);
            detectorData.setDetectorMultipersonScene(bodyMultiPerson[0]);
            if (bodyPointType[0] == 14) {
                detectorData.setDetectorPointType(MTBodyposeData.BODYPOSEPOINT_TYPE_14);
            } else if (bodyPointType[0] == 16) {
                detectorData.setDetectorPointType(MTBodyposeData.BODYPOSEPOINT_TYPE_16);
            } else {
                detectorData.setDetectorPointType(-1);
            }
            detectorData.setDetectorBodyCount(ret);
            return ret;
        }
    }

    /**
     * 是否采用静态检测模式
     *
     * @param bClosetrack true表示采用静态检测模式 false表示采用实时检测模式
     */
    public void setDetectorIsCloseOptflow(boolean bClosetrack) {
        // This value is read on every run call and passed as bCloseOptflow.
        this.mCloseOptflow = bClosetrack;
    }

    /**
     * 设置模型检测方式
     *
     * @param nType 1表示实时模式 0表示静态单图模式
     */
    public void setDetectorType(int nType) {
        // Values other than 0 or 1 are ignored without error, and so is any call made while no
        // handle exists.
        if ((nType == 0 || nType == 1) && mNativeClassID != 0) {
            this.mDetectorType = nType;
            nativeMTBodyposeSetEstimateStat(mNativeClassID, this.mDetectorType);
        }
    }

    /**
     * 切换模型数据
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     */
    public void switchModel(String detectorPath, String configPath, String modelPath) {
        // The old handle is freed first. If the native create returns 0, run returns 0 from then
        // on. mDetectorType is left unchanged.
        release();
        mNativeClassID = nativeMTBodyposeCreate(detectorPath, configPath, modelPath, null, 30, 2);
    }

    /**
     * 切换模型数据
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     * @param estimateStat 1表示实时模式 0表示静态模式
     * @param threadNum    线程个数
     */
    public void switchModel(String detectorPath, String configPath, String modelPath, int estimateStat, int threadNum) {
        release();
        mNativeClassID = nativeMTBodyposeCreate(detectorPath, configPath, modelPath, null, estimateStat, threadNum);
    }

    /**
     * 切换模型数据
     *
     * @param detectorPath 骨骼点模型存储地址
     * @param configPath   配置文件地址
     * @param modelPath    模型地址
     * @param am           AssetManager
     * @param estimateStat 1表示实时模式 0表示静态模式
     * @param threadNum    线程个数
     */
    public void switchModel(String detectorPath, String configPath, String modelPath, AssetManager am, int estimateStat, int threadNum) {
        release();
        mNativeClassID = nativeMTBodyposeCreate(detectorPath, configPath, modelPath, am, estimateStat, threadNum);
    }

    /**
     * 获取版本信息
     *
     * @return 版本信息
     */
    public static String getMTBodyposeGetVersion() {
        return MTBodyposeDetector.nativeMTBodyposeGetVersion();
    }
}

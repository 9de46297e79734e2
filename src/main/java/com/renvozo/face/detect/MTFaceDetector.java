/*
 * Java front end for a native face detector: the constructor creates a native instance from a
 * Context, and every later call passes that handle to a native method. Callers load models,
 * optionally with a detect mode, adjust thresholds, limits and flags, then call detect() with one
 * image or an RGBA plus gray pair, which passes the caller's list, or a new one, to native code to
 * fill. Most setters forward to native code and then cache the value in a field. The getters
 * return only those cached fields, so they read 0, false or null until set. release() frees the
 * native detector and zeroes the handle; finalize() frees whatever handle is left.
 */
package com.renvozo.face.detect;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.bean.MTModels;
import com.renvozo.face.detect.feature.MTAttributeDetector;

import java.util.ArrayList;

@Keep
public class MTFaceDetector {

    private static final String TAG = MTFaceDetector.class.getSimpleName();

    static {
        // All four libraries share one try, so a failure stops the later loads; the error is only
        // logged, and calls to the native methods below then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mtnn");
            System.loadLibrary("mtface");
            System.loadLibrary("mtface_jni");
        } catch (Throwable e) {
            Log.w(TAG, "Load error : " + e);
        }
    }

    /**
     * Bit flags combined by OR into a mode: MTFACE_FD is 1|2 = 3 and MTFACE_FA is 8|16|32 = 56.
     * MTFACE_FT_ACCURATE has exactly the bits of MTFACE_FA, which also contains MTFACE_FT_NORMAL,
     * MTFACE_FT_EYES and MTFACE_FT_MOUTH.
     */
    public static final long MTFACE_FD = 1<<0 | 1<<1; //MTFaceDetect
    public static final long MTFACE_FA = 1<<3 | 1<<4 | 1<<5; //MTFaceAlignment

    public static final long MTFACE_FT_FAST = 1<<2; //视频加速模式
    public static final long MTFACE_FT_NORMAL = 1<<3; //视频普通模式
    public static final long MTFACE_FT_ACCURATE = 1<<3 | 1<<4 | 1<<5; //视频精准模式
    public static final long MTFACE_FT_EYES = 1 << 4; //眼睛模型
    public static final long MTFACE_FT_MOUTH = 1 << 5; //嘴巴模型

    /**
     * 1<<31 is evaluated as an int, giving Integer.MIN_VALUE, so as a long it sets bit 31 and
     * every higher bit; an (int) cast brings it back to 0x80000000.
     */
    public static final long MTFACE_VIDEO = 1<<31;
    public static final long MTFACE_EARS = 1 << 6; //耳朵模型

    /**
     * Each constant ORs flags into one long, e.g. MTFACE_MODE_IMAGE_FD_FA is 3 | 56 = 59.
     */
    public static enum MTFaceDetectMode {
        MTFACE_MODE_IMAGE_FD(MTFACE_FD),
        MTFACE_MODE_IMAGE_FA(MTFACE_FA),
        MTFACE_MODE_IMAGE_FD_FA(MTFACE_FD | MTFACE_FA),
        MTFACE_MODE_IMAGE_FA_EARS(MTFACE_FA | MTFACE_EARS),
        MTFACE_MODE_IMAGE_FD_FA_EARS(MTFACE_FD | MTFACE_FA | MTFACE_EARS),
        MTFACE_MODE_VIDEO_FD_FA_ACCURATE(MTFACE_FD | MTFACE_FT_ACCURATE | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FA_NORMAL_EARS(MTFACE_FT_NORMAL | MTFACE_EARS | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_NORMAL_EARS(MTFACE_FD | MTFACE_FT_NORMAL | MTFACE_EARS | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FA_ACCURATE_EARS(MTFACE_FA | MTFACE_FT_ACCURATE | MTFACE_EARS | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_ACCURATE_EARS(MTFACE_FD | MTFACE_FT_ACCURATE | MTFACE_EARS | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FA_FAST(MTFACE_FT_FAST | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FA_NORMAL(MTFACE_FT_NORMAL | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FA_ACCURATE(MTFACE_FA | MTFACE_FT_ACCURATE | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_FAST(MTFACE_FD | MTFACE_FT_FAST | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_NORMAL(MTFACE_FD | MTFACE_FT_NORMAL | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_NORMAL_ACCURATE(MTFACE_FD | MTFACE_FA | MTFACE_FT_NORMAL | MTFACE_FT_ACCURATE | MTFACE_VIDEO),
        MTFACE_MODE_VIDEO_FD_FA_FAST_ACCURATE(MTFACE_FD | MTFACE_FT_FAST | MTFACE_FT_EYES | MTFACE_FT_MOUTH | MTFACE_VIDEO);

        private long mode;

        MTFaceDetectMode(long mode) {
            this.mode = mode;
        }

        public long mode() {
            // Every constant has a case here returning the same bits as its constructor argument;
            // a constant added without a case would fall through to MTFACE_FD | MTFACE_FA below.
            switch (this) {
                case MTFACE_MODE_IMAGE_FD : return MTFACE_FD;
                case MTFACE_MODE_IMAGE_FA : return MTFACE_FA;
                case MTFACE_MODE_IMAGE_FD_FA : return MTFACE_FD | MTFACE_FA;
                case MTFACE_MODE_IMAGE_FA_EARS : return MTFACE_FA | MTFACE_EARS;
                case MTFACE_MODE_IMAGE_FD_FA_EARS : return MTFACE_FD | MTFACE_FA | MTFACE_EARS;
                case MTFACE_MODE_VIDEO_FD_FA_ACCURATE : return MTFACE_FD | MTFACE_FT_ACCURATE | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FA_NORMAL_EARS : return MTFACE_FT_NORMAL | MTFACE_EARS | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FD_FA_NORMAL_EARS : return MTFACE_FD | MTFACE_FT_NORMAL | MTFACE_EARS | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FA_ACCURATE_EARS : return MTFACE_FA | MTFACE_FT_ACCURATE | MTFACE_EARS | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FD_FA_ACCURATE_EARS : return MTFACE_FD | MTFACE_FT_ACCURATE | MTFACE_EARS | MTFACE_VIDEO;

                case MTFACE_MODE_VIDEO_FA_FAST : return MTFACE_FT_FAST | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FA_NORMAL : return MTFACE_FT_NORMAL | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FA_ACCURATE : return MTFACE_FA | MTFACE_FT_ACCURATE | MTFACE_VIDEO;

                case MTFACE_MODE_VIDEO_FD_FA_FAST : return MTFACE_FD | MTFACE_FT_FAST | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FD_FA_NORMAL : return MTFACE_FD | MTFACE_FT_NORMAL | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FD_FA_NORMAL_ACCURATE : return MTFACE_FD | MTFACE_FA | MTFACE_FT_NORMAL | MTFACE_FT_ACCURATE | MTFACE_VIDEO;
                case MTFACE_MODE_VIDEO_FD_FA_FAST_ACCURATE : return MTFACE_FD | MTFACE_FT_FAST | MTFACE_FT_EYES | MTFACE_FT_MOUTH | MTFACE_VIDEO;
            }

            return MTFACE_FD | MTFACE_FA;
        }
    }

    /**
     * Native handle from nativeCreate; 0 after release().
     */
    private long nativeDetector;
    private float mSmoothThreshold;
    private float mScoreThreshold;
    private int mFaceLimit;
    private boolean mVisibility;
    private boolean mEnablePoseEstimation;
    private boolean mSmallFace;
    private int mDetectInterval;
    private boolean mEnableDetectUseTimePrint;
    private MTFaceDetectMode mDetectMode;

    public MTFaceDetector(Context context){
        nativeDetector = nativeCreate(context);
    }

    public void UnloadModels(MTFaceDetectMode mode){
        if(mode == null) return;
        // The long mode is narrowed to int, keeping its low 32 bits; for video modes that includes
        // the 0x80000000 bit.
        nativeUnloadModes(nativeDetector, (int)mode.mode());
    }

    public void UnloadNeedlessModel(){
        nativeUnloadNeedlessModel(nativeDetector);
    }

    public ArrayList<MTFaceFeature> detect(MTImage image, MTImage greyImage,  ArrayList<MTFaceFeature> faces){
        long time1 = System.currentTimeMillis();

        // When either image is null nothing is detected and faces is returned as passed, possibly
        // null; the timing log still runs.
        if (image != null && greyImage != null) {
            if(faces == null){
                faces = new ArrayList<MTFaceFeature>();
            }
            // The list is filled in place through the reference given; the boolean result of the
            // native call is not passed on.
            nativeDetectRGBAGrayImage(nativeDetector, image.getNativeInstance(), greyImage.getNativeInstance(), faces);
        }

        // Timing covers the whole call, and the log names the mode last accepted by setDetectMode,
        // or NULL if there is none.
        if (isEnableDetectUseTimePrint()) {
            long time2 = System.currentTimeMillis();

            Log.d(TAG, "detect [" + (mDetectMode == null? "NULL" : mDetectMode.name()) + "] use time : " + String.valueOf(time2 - time1) + "ms");
        }

        return faces;
    }

    /**
     * @return 输入的faces对象；image不为空且faces为空时，内部将生成新的对象列表，并返回
     */
    public ArrayList<MTFaceFeature> detect(MTImage image, ArrayList<MTFaceFeature> faces){
        long time1 = System.currentTimeMillis();

        if(image != null){
            if(faces == null){
                faces = new ArrayList<MTFaceFeature>();
            }
            // Same contract as the two-image overload, with a single image handle.
            nativeDetect(nativeDetector, image.getNativeInstance(), faces);
        }

        if (isEnableDetectUseTimePrint()) {
            long time2 = System.currentTimeMillis();

            Log.d(TAG, "detect [" + (mDetectMode == null? "NULL" : mDetectMode.name()) + "] use time : " + String.valueOf(time2 - time1) + "ms");
        }

        return faces;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            // Any error from freeing is swallowed; after release() this passes the zeroed handle.
            nativeRelease(nativeDetector);
        } catch (Throwable localThrowable1)
        {
        }
    }

    public int getDetectInterval() {
        return mDetectInterval;
    }

    public MTFaceDetectMode getDetectMode() { return mDetectMode; }

    public int getFaceLimit() {
        return mFaceLimit;
    }

    public boolean getPoseEstimationEnable() {
        return mEnablePoseEstimation;
    }

    public float getScoreThreshold() {
        return mScoreThreshold;
    }

    public boolean getSmallFaceEnable() {
        return mSmallFace;
    }

    public float getSmoothThreshold() {
        return mSmoothThreshold;
    }

    public boolean getVisibilityEnable() {
        return mVisibility;
    }

    public boolean isEnableDetectUseTimePrint() {
        return mEnableDetectUseTimePrint;
    }

    /**
     * 加载模型
     */
    public boolean loadModels(@NonNull MTModels models){

        // @NonNull is only an annotation, so null is still checked here and reported as false.
        if(models == null)
        {
            return false;
        }

        return nativeLoadModels(nativeDetector, models.getNativeInstance());
    }

    /**
     *  加载模型和设置检测模式
     */
    public boolean loadModelsWithMode(@NonNull MTModels models, MTFaceDetectMode mode){

        if(models == null)
        {
            return false;
        }

        // A null mode also returns false before any native call.
        if(mode == null) {
            return false;
        }

        // The mode goes through the same int narrowing as UnloadModels; mDetectMode is not updated
        // here, so getDetectMode() still reports only what setDetectMode set.
        return nativeLoadModelsWithMode(nativeDetector, models.getNativeInstance(), (int)mode.mode());
    }

    public void release(){
        nativeRelease(nativeDetector);
        // Zeroing the handle means later calls, including finalize(), pass 0 rather than the freed
        // value.
        nativeDetector = 0;
    }

    public void reset(){
        nativeReset(nativeDetector);
    }

    public void setAttrDetectorsWorkWhenFaceIdChanged(ArrayList<MTAttributeDetector> detectors) {
        nativeSetAttrDetectors(nativeDetector,detectors);
    }

    public void setDetectInterval(int interval) {
        // Native state changes first, then the cached copy that getDetectInterval() returns; the
        // setters below follow the same order.
        nativeSetDetectInterval(nativeDetector, interval);
        mDetectInterval = interval;
    }

    public boolean setDetectMode(MTFaceDetectMode mode) {
        // mode must be non-null, since mode.mode() is called at once; unlike the loaders this
        // passes the full long. The field changes only when native code reports success, so a
        // failed switch keeps the previous mode.
        boolean success = nativeSetDetectMode(nativeDetector, mode.mode());
        if (success) {
            mDetectMode = mode;
        }
        return success;
    }

    public void setEnableDetectUseTimePrint(boolean enable) {
        // Java-only flag read by detect(); nothing is sent to native code.
        mEnableDetectUseTimePrint = enable;
    }

    public void setFaceLimit(int limit) {
        nativeSetFaceLimit(nativeDetector, limit);
        mFaceLimit = limit;
    }

    public void setPoseEstimationEnable(boolean enable) {
        nativeEnablePoseEstimation(nativeDetector, enable);
        mEnablePoseEstimation = enable;
    }

    public void setScoreThreshold(float threshold) {
        nativeSetScoreThreshold(nativeDetector, threshold);
        mScoreThreshold = threshold;
    }

    public void setSmallFaceEnable(boolean enable){
        nativeEnableSmallFace(nativeDetector, enable);
        mSmallFace = enable;
    }

    public void setSmoothThreshold(float threshold) {
        nativeSetSmoothThreshold(nativeDetector, threshold);
        mSmoothThreshold = threshold;
    }

    public void setVisibilityEnable(boolean enable) {
        nativeEnableVisibility(nativeDetector, enable);
        mVisibility = enable;
    }

    private native void nativeUnloadModes(long nativeInstance, int mode);
    private native void nativeUnloadNeedlessModel(long nativeInstance);
    private native long nativeCreate(Context context);
    private native boolean  nativeDetect(long nativeInstance, long image, ArrayList<MTFaceFeature> faces);
    private native boolean  nativeDetectRGBAGrayImage(long nativeInstance, long image, long greyImage, ArrayList<MTFaceFeature> faces);
    private native void nativeEnablePoseEstimation(long nativeInstance, boolean enable);
    private native void nativeEnableSmallFace(long nativeInstance, boolean enable);
    private native void nativeEnableVisibility(long nativeInstance, boolean enable);
    private native boolean  nativeLoadModels(long nativeInstance, long models);
    private native boolean  nativeLoadModelsWithMode(long nativeInstance, long  models, int mode);
    private native void nativeRelease(long nativeInstance);
    private native void nativeReset(long nativeInstance);
    private native void nativeSetAttrDetectors(long nativeInstance, ArrayList<MTAttributeDetector> arrayList);
    private native void nativeSetDetectInterval(long nativeInstance, int detectInternal);
    private native boolean nativeSetDetectMode(long nativeInstance, long mode);
    private native void nativeSetFaceLimit(long nativeInstance, int faceLimit);
    private native void nativeSetScoreThreshold(long nativeInstance, float threshold);
    private native void nativeSetSmoothThreshold(long nativeInstance, float threshold);
}

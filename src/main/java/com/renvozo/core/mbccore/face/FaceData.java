/*
 * Wraps a native face-data object, addressed by the long handle nativeInstance, and converts
 * between Android geometry types and the flat float arrays that the native setters and getters
 * exchange. On the Java side, rectangles and landmarks are kept as fractions of the detection
 * image size. The pixel-based setters divide by a width and height, the pixel getters multiply
 * back, and the "Percent" methods pass values through unchanged. The handle is created in the
 * constructor, duplicated by copy() and handed to a native finalizer at finalization. Point data
 * travels as interleaved x, y pairs, and two landmark getters reuse cached PointF arrays between
 * calls.
 */
package com.renvozo.core.mbccore.face;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NDebug;

import java.util.ArrayList;

/**
 * 人脸数据管理类
 */
@Keep
public class FaceData extends MBCCoreConfigJni {

    public static final int LANDMARK_TYPE_83 = 1;
    public static final int LANDMARK_TYPE_2D = 2;

    /**
     * Array returned by getFaceLandmark and reused on later calls; it is reallocated only when the
     * point count changes, so an array a caller still holds is overwritten by the next call.
     */
    private PointF[] mLandmark = null;
    /**
     * Array returned by getFaceLandmarkPercentWithPoint, reused in the same way as mLandmark;
     * toString also refills it.
     */
    private PointF[] mLandmarkPercent = null;
    /**
     * Handle passed to every native call of this instance; it is assigned from nativeCreate inside
     * the constructor's Runnable and keeps the default 0 until then.
     */
    protected long nativeInstance;

    /**
     * Source handle first, destination second; called by the private copy constructor.
     */
    private static native boolean nativeCopy(long inputFaceDataPtr, long outputFaceDataPtr);

    /**
     * Receives the handle from finalize.
     */
    private static native void finalizer(long instance);

    private static native long nativeCreate();

    private static native void nativeClear(long instance);

    private static native void nativeSetFaceCount(long instance, int count);

    private static native int nativeGetFaceCount(long instance);

    private static native void nativeSetDetectWidth(long instance, int width);

    private static native int nativeGetDetectWidth(long instance);

    private static native void nativeSetDetectHeight(long instance, int height);

    private static native int nativeGetDetectHeight(long instance);

    private static native void nativeSetFaceID(long instance, int faceIndex, int id);

    private static native int nativeGetFaceID(long instance, int faceIndex);

    private static native void nativeSetFaceRect(long instance, int faceIndex, float[] faceRect);

    private static native float[] nativeGetFaceRect(long instance, int faceIndex);

    private static native int nativeGetGender(long instance, int faceIndex);

    private static native void nativeSetGender(long instance, int faceIndex, int gender);

    private static native int nativeGetAge(long instance, int faceIndex);

    private static native void nativeSetAge(long instance, int faceIndex, int age);

    private static native int nativeGetRace(long instance, int faceIndex);

    private static native void nativeSetRace(long instance, int faceIndex, int race);

    private static native boolean nativeSetLandmark(long instance, int faceIndex, int type, float[] landmark);

    private static native float[] nativeGetLandmark(long instance, int faceIndex, int type);

    private static native boolean nativeSetVisibilities(long instance, int faceIndex, float[] visibilities);

    private static native float[] nativeGetVisibilities(long instance, int faceIndex);

    /**
     * Takes the path before the handle, the reverse of nativeFaceData2Cache.
     */
    private static native boolean nativeCache2FaceData(String cacheFilePath, long nativeHandle);

    /**
     * Its sx and tpl slots are filled from setFaceFeature's faceID and type arguments.
     */
    private static native void nativesetFaceFeature(long instance, int faceIndex, int gender, int age, int race, int sx, int tpl, float[] normal_vector);

    private static native float nativeGetPoseX(long instance, int faceIndex);

    private static native float nativeGetPoseY(long instance, int faceIndex);

    private static native float nativeGetPoseZ(long instance, int faceIndex);

    private static native float nativeGetRollAngle(long instance, int faceIndex);

    private static native float nativeGetPitchAngle(long instance, int faceIndex);

    private static native float nativeGetYawAngle(long instance, int faceIndex);

    private static native void nativeSetLeftEarPoints(long instance, int faceIndex, float[] earPoints);

    private static native float[] nativeGetLeftEarPoints(long instance, int faceIndex);

    private static native void nativeSetRightEarPoints(long instance, int faceIndex, float[] earPoints);

    private static native float[] nativeGetRightEarPoints(long instance, int faceIndex);

    private static native void nativeSetLeftEarCentrePoints(long instance, int faceIndex, float[] earPoints);

    private static native float[] nativeGetLeftEarCentrePoints(long instance, int faceIndex);

    private static native void nativeSetRightEarCentrePoints(long instance, int faceIndex, float[] earPoints);

    private static native float[] nativeGetRightEarCentrePoints(long instance, int faceIndex);

    private static native boolean nativeFaceData2Cache(long instance, String path);

    /**
     * Loads through ReLinker when MteApplication has a context. Otherwise it falls back to
     * System.loadLibrary with the same library name.
     */
    private static void loadLibrary() {
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(),
                    "mttypes");
        } else {
            System.loadLibrary("mttypes");
        }
    }

    /**
     * The native object is created inside a Runnable given to trySyncRunNativeMethod from
     * MBCCoreConfigJni; if that Runnable does not run, nativeInstance stays 0.
     */
    public FaceData() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    /**
     * Calls the public constructor first so a new native object exists, then copies the source's
     * native data into it. A null source skips the copy and leaves the newly created object as it
     * is.
     */
    private FaceData(FaceData author) {
        this();
        if (author != null) {
            nativeCopy(author.nativeInstance(), this.nativeInstance);
        }
    }

    /**
     * The result has its own handle; the cached PointF arrays start as null because the copy
     * constructor does not carry them over.
     */
    public FaceData copy() {
        return new FaceData(this);
    }

    /**
     * super.finalize still runs if the native finalizer throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    public void clear() {
        nativeClear(nativeInstance);
    }

    public void setFaceCount(int count) {
        nativeSetFaceCount(nativeInstance, count);
    }

    public void setDetectWidth(int width) {
        nativeSetDetectWidth(nativeInstance, width);
    }

    public void setDetectHeight(int height) {
        nativeSetDetectHeight(nativeInstance, height);
    }

    public void setFaceID(int faceIndex, int id) {
        nativeSetFaceID(nativeInstance, faceIndex, id);
    }

    /**
     * Sends the enum's id (FEMALE 0, MALE 1, UNDEFINE_GENDER -1); a null gender throws
     * NullPointerException.
     */
    public void setGender(int faceIndex, MTGenderEnum gender) {
        nativeSetGender(nativeInstance, faceIndex, gender.id);
    }

    public void setAge(int faceIndex, int age) {
        nativeSetAge(nativeInstance, faceIndex, age);
    }

    public void setRace(int faceIndex, MTRaceEnum race) {
        nativeSetRace(nativeInstance, faceIndex, race.id);
    }

    /**
     * Sends the rectangle as {left, top, right, bottom} without scaling, so the values must
     * already be in the fractional form that setFaceRect produces.
     */
    public void setFaceRectPercent(int faceIndex, RectF faceRect) {
        float[] tempRect = new float[]{
                faceRect.left,
                faceRect.top,
                faceRect.right,
                faceRect.bottom
        };
        nativeSetFaceRect(nativeInstance, faceIndex, tempRect);
    }

    /**
     * Converts pixels to fractions. With detectWidth 640 and detectHeight 480, left 160 becomes
     * 0.25 and bottom 240 becomes 0.5. Float divided by int is float division, so a zero size
     * gives infinity or NaN rather than an exception.
     */
    public void setFaceRect(int faceIndex, RectF faceRect, int detectWidth, int detectHeight) {
        float[] tempRect = new float[]{
                faceRect.left / detectWidth,
                faceRect.top / detectHeight,
                faceRect.right / detectWidth,
                faceRect.bottom / detectHeight
        };
        nativeSetFaceRect(nativeInstance, faceIndex, tempRect);
    }

    /**
     * Returns false without a native call when landmark is null or empty; otherwise it returns the
     * native result. A null element throws NullPointerException.
     */
    public boolean setFaceLandmarkPercent(PointF[] landmark, int type, int faceIndex) {
        boolean success = false;
        if (null != landmark && landmark.length > 0) {
            // Two floats per point: three points become {x0, y0, x1, y1, x2, y2}.
            float[] tempLandmark = new float[landmark.length * 2];

            for (int i = 0; i < landmark.length; ++i) {
                tempLandmark[2 * i + 0] = landmark[i].x;
                tempLandmark[2 * i + 1] = landmark[i].y;
            }

            success = nativeSetLandmark(nativeInstance, faceIndex, type, tempLandmark);
        }

        return success;
    }

    /**
     * Same as setFaceLandmarkPercent, but each x is divided by detectWidth and each y by
     * detectHeight first. For example, (320, 120) at 640x480 becomes (0.5, 0.25).
     */
    public boolean setFaceLandmark(PointF[] landmark, int type, int faceIndex, int detectWidth, int detectHeight) {
        boolean success = false;
        if (null != landmark && landmark.length > 0) {
            float[] tempLandmark = new float[landmark.length * 2];

            for (int i = 0; i < landmark.length; ++i) {
                tempLandmark[2 * i + 0] = landmark[i].x / detectWidth;
                tempLandmark[2 * i + 1] = landmark[i].y / detectHeight;
            }

            success = nativeSetLandmark(nativeInstance, faceIndex, type, tempLandmark);
        }

        return success;
    }

    /**
     * Returns the raw interleaved fractions from native code, with no conversion or null
     * normalization.
     */
    public float[] getFaceLandmarkPercent(int type, int faceIndex) {
        return nativeGetLandmark(nativeInstance, faceIndex, type);
    }

    /**
     * Turns the interleaved array into points and returns null when the native array is null or
     * empty. With an odd float count, integer division drops the last value.
     */
    public PointF[] getFaceLandmarkPercentWithPoint(int type, int faceIndex) {
        float[] temp = nativeGetLandmark(nativeInstance, faceIndex, type);
        if (temp != null && temp.length > 0) {
            // The array is replaced only when its length differs from half the float count; each
            // slot still receives a new PointF.
            if (mLandmarkPercent == null || (null != mLandmarkPercent && mLandmarkPercent.length != (temp.length / 2))) {
                mLandmarkPercent = new PointF[temp.length / 2];
            }
            for (int i = 0; i < (temp.length / 2); i++) {
                mLandmarkPercent[i] = new PointF(temp[2 * i], temp[2 * i + 1]);
            }
            return mLandmarkPercent;
        }
        return null;
    }

    /**
     * Scales fractions back to pixels, so (0.5, 0.25) at 640x480 becomes (320, 120). The shared
     * mLandmark array is returned, so the next call changes what an earlier caller holds.
     */
    public PointF[] getFaceLandmark(int type, int faceIndex, int detectWidth, int detectHeight) {
        float[] temp = nativeGetLandmark(nativeInstance, faceIndex, type);
        if (temp != null && temp.length > 0) {
            if (mLandmark == null || (null != mLandmark && mLandmark.length != (temp.length / 2))) {
                mLandmark = new PointF[temp.length / 2];
            }
            for (int i = 0; i < (temp.length / 2); i++) {
                mLandmark[i] = new PointF(temp[2 * i] * detectWidth, temp[2 * i + 1] * detectHeight);
            }
            return mLandmark;
        }
        return null;
    }

    /**
     * Scales by the width and height stored in the native object.
     */
    public PointF[] getFaceLandmark(int type, int faceIndex) {
        return getFaceLandmark(type, faceIndex, getDetectWidth(), getDetectHeight());
    }

    /**
     * Unlike getFaceLandmark, it returns a new flat array each call and passes an empty native
     * array through instead of returning null. The loop test i + 1 < length leaves a trailing
     * unpaired value unscaled.
     */
    public float[] getFaceLandmarks(int type, int faceIndex, int detectWidth, int detectHeight) {
        float[] temp = nativeGetLandmark(nativeInstance, faceIndex, type);
        // Scaled to pixels in place, as getFaceLandmark does: x by the width, y by the height.
        for (int i = 0; temp != null && i + 1 < temp.length; i += 2) {
            temp[i] *= detectWidth;
            temp[i + 1] *= detectHeight;
        }
        return temp;
    }

    /**
     * Copies the input element by element, so native code gets a separate array from the caller's.
     * Null or empty input returns false without a native call.
     */
    public boolean setFacePointVisibilities(int faceIndex, float[] visibilities) {
        boolean success = false;
        if (null != visibilities && visibilities.length > 0) {
            float[] tempVisibilities = new float[visibilities.length];

            for (int i = 0; i < visibilities.length; ++i) {
                tempVisibilities[i] = visibilities[i];
            }

            success = nativeSetVisibilities(nativeInstance, faceIndex, tempVisibilities);
        }

        return success;
    }

    /**
     * An empty native array is turned into null, so callers need only a null check.
     */
    public float[] getFacePointVisibilities(int faceIndex) {
        float[] temp = nativeGetVisibilities(nativeInstance, faceIndex);
        if (temp != null && temp.length > 0) {
            return temp;
        }
        return null;
    }

    public int getFaceCount() {
        return nativeGetFaceCount(nativeInstance);
    }

    public int getDetectWidth() {
        return nativeGetDetectWidth(nativeInstance);
    }

    public int getDetectHeight() {
        return nativeGetDetectHeight(nativeInstance);
    }

    public int getFaceID(int faceIndex) {
        return nativeGetFaceID(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸框
     *
     * @param faceIndex
     * @return
     */
    public Rect getFaceRect(int faceIndex, int detectWidth, int detectHeight) {
        // The int casts truncate toward zero: a left of 0.255 at width 640 gives 163.2, stored as
        // 163. The result is null unless the native array has exactly four values.
        Rect bigRect = null;
        float[] tempRect = nativeGetFaceRect(nativeInstance, faceIndex);
        if (tempRect != null && tempRect.length == 4) {
            bigRect = new Rect((int) (tempRect[0] * detectWidth),
                    (int) (tempRect[1] * detectHeight),
                    (int) (tempRect[2] * detectWidth),
                    (int) (tempRect[3] * detectHeight));
        }
        return bigRect;
    }

    public Rect getFaceRect(int faceIndex) {
        // Scales by the width and height stored in the native object.
        return getFaceRect(faceIndex, getDetectWidth(), getDetectHeight());
    }

    /**
     * 获取人脸框
     *
     * @return
     */
    public ArrayList<Rect> getFaceRectList() {
        // Returns null, not an empty list, when the face count is zero or negative. Entries can be
        // null where a face has no four-value rectangle.
        ArrayList<Rect> outRects = null;
        int faceCount = getFaceCount();
        if (faceCount > 0) {
            outRects = new ArrayList<>();
            for (int i = 0; i < faceCount; ++i) {
                outRects.add(getFaceRect(i));
            }
        }
        return outRects;
    }

    public MTGenderEnum getGender(int faceIndex) {
        // Reverses the ids used by setGender; any other code, including -1, maps to
        // UNDEFINE_GENDER.
        switch (nativeGetGender(nativeInstance, faceIndex)) {
            case 0:
                return MTGenderEnum.FEMALE;
            case 1:
                return MTGenderEnum.MALE;
            default:
                return MTGenderEnum.UNDEFINE_GENDER;
        }
    }

    public int getAge(int faceIndex) {
        return nativeGetAge(nativeInstance, faceIndex);
    }

    public MTRaceEnum getRace(int faceIndex) {
        // Codes 0 to 2 map to the matching MTRaceEnum ids; anything else maps to
        // UNDEFINE_SKIN_RACE.
        switch (nativeGetRace(nativeInstance, faceIndex)) {
            case 0:
                return MTRaceEnum.BLACK_SKIN_RACE;
            case 1:
                return MTRaceEnum.WHITE_SKIN_RACE;
            case 2:
                return MTRaceEnum.YELLOW_SKIN_RACE;
            default:
                return MTRaceEnum.UNDEFINE_SKIN_RACE;
        }
    }

    /**
     * 获取百分比rect
     *
     * @param faceIndex
     * @return
     */
    public RectF getFaceRectPercent(int faceIndex) {
        // Returns the stored fractions unscaled, or null unless exactly four values come back.
        float[] tempRect = nativeGetFaceRect(nativeInstance, faceIndex);
        RectF result = null;
        if (tempRect != null && tempRect.length == 4) {
            result = new RectF(tempRect[0],
                    tempRect[1],
                    tempRect[2],
                    tempRect[3]);
        }
        return result;
    }

    public void setFaceFeature(int faceIndex, int gender, int faceID, int age, int race, int type, float[] feature) {
        // The argument order differs from the native call: faceID goes into the native sx slot and
        // type into tpl, while gender, age and race keep their places.
        nativesetFaceFeature(nativeInstance, faceIndex, gender, age, race, faceID, type, feature);
    }


    /**
     * @param cacheFilePath 缓存路径
     */
    public static FaceData cache2FaceData(String cacheFilePath) {

        // The native boolean is not checked, so a FaceData comes back whether or not loading
        // succeeded; the two-argument overload returns that result.
        FaceData result = new FaceData();

        nativeCache2FaceData(cacheFilePath, result.nativeInstance());
        return result;
    }

    /**
     * @param cacheFilePath 缓存路径
     * @param output        输出 faceData数据
     * @return 缓存是否成功
     */
    public static boolean cache2FaceData(String cacheFilePath, FaceData output) {
        // output's handle is read before the native call, so a null output throws
        // NullPointerException.
        return nativeCache2FaceData(cacheFilePath, output.nativeInstance());
    }

    /**
     * 存储faceData到缓存文件
     *
     * @param input         faceData数据
     * @param cacheFilePath 缓存文件路径
     * @return true成功；false失败
     */
    public static boolean faceData2Cache(FaceData input, String cacheFilePath) {
        // Null input is logged as an error and gives false without a native call. Otherwise the
        // time taken by the native write is logged in milliseconds.
        boolean result = false;
        long start = System.currentTimeMillis();
        if (input != null) {
            result = nativeFaceData2Cache(input.nativeInstance(), cacheFilePath);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore faceData2Cache use" + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:faceData2Cache face data is null");
        }
        return result;
    }

    /**
     * id is the integer exchanged with native code; getGender maps it back.
     */
    public enum MTGenderEnum {

        UNDEFINE_GENDER(-1),
        FEMALE(0),
        MALE(1);

        public int id;

        MTGenderEnum(int id) {
            this.id = id;
        }

        /**
         * The text is chosen by id rather than by constant. With the declared ids, each constant
         * prints its own name. The fallback, Enum.toString, also returns the name.
         */
        @Override
        public String toString() {
            if (id == -1) {
                return "UNDEFINE_GENDER";
            } else if (id == 0) {
                return "FEMALE";
            } else if (id == 1) {
                return "MALE";
            }
            return super.toString();
        }

    }

    /**
     * ids 0 to 2 match the cases in getRace, and -1 is the value it falls back to.
     */
    public enum MTRaceEnum {

        UNDEFINE_SKIN_RACE(-1),
        BLACK_SKIN_RACE(0),
        WHITE_SKIN_RACE(1),
        YELLOW_SKIN_RACE(2);

        public int id;

        MTRaceEnum(int id) {
            this.id = id;
        }

        /**
         * The text is picked by id, as in MTGenderEnum.toString, and with the declared ids it
         * matches the constant's name.
         */
        @Override
        public String toString() {
            if (id == -1) {
                return "UNDEFINE_SKIN_RACE";
            } else if (id == 0) {
                return "BLACK_SKIN_RACE";
            } else if (id == 1) {
                return "WHITE_SKIN_RACE";
            } else if (id == 2) {
                return "YELLOW_SKIN_RACE";
            }
            return super.toString();
        }

    }

    /**
     * 获取人脸x旋转角
     *
     * @param faceIndex
     * @return
     */
    public float getPoseX(int faceIndex) {
        // The value comes straight from native code, with no unit conversion on the Java side.
        return nativeGetPoseX(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸y旋转角
     *
     * @param faceIndex
     * @return
     */
    public float getPoseY(int faceIndex) {
        return nativeGetPoseY(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸z旋转角
     *
     * @param faceIndex
     * @return
     */
    public float getPoseZ(int faceIndex) {
        return nativeGetPoseZ(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸roll角
     *
     * @param faceIndex
     * @return
     */
    public float getRollAngle(int faceIndex) {
        return nativeGetRollAngle(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸pitch角
     *
     * @param faceIndex
     * @return
     */
    public float getPitchAngle(int faceIndex) {
        return nativeGetPitchAngle(nativeInstance, faceIndex);
    }

    /**
     * 获取人脸yaw角
     *
     * @param faceIndex
     * @return
     */
    public float getYawAngle(int faceIndex) {
        return nativeGetYawAngle(nativeInstance, faceIndex);
    }

    /**
     * 设置左边耳朵拐点
     *
     * @param leftEarPoints
     * @param faceIndex
     */
    public void setLeftEarPointsPercent(float[] leftEarPoints, int faceIndex) {
        // Null or empty arrays are ignored with no return value to report it. Otherwise the array
        // goes to native code as is, without scaling or a Java-side copy.
        if (null != leftEarPoints && leftEarPoints.length > 0) {
            nativeSetLeftEarPoints(nativeInstance, faceIndex, leftEarPoints);
        }
    }

    /**
     * 获取左边耳朵拐点
     *
     * @param faceIndex
     * @return
     */
    public float[] getLeftEarPointsPercent(int faceIndex) {
        return nativeGetLeftEarPoints(nativeInstance, faceIndex);
    }

    /**
     * Unlike the landmark point getters, it builds a new array on every call, so earlier results
     * stay unchanged. It returns null for null or empty native data.
     */
    public PointF[] getLeftEarPointsPercentWithPoint(int faceIndex) {
        float[] temp = nativeGetLeftEarPoints(nativeInstance, faceIndex);
        if (null != temp && temp.length > 0) {
            PointF[] result = new PointF[temp.length / 2];
            for (int i = 0; i < (temp.length / 2); i++) {
                result[i] = new PointF(temp[2 * i], temp[2 * i + 1]);
            }
            return result;
        }
        return null;
    }

    /**
     * 设置右边耳朵拐点
     *
     * @param rightEarPoints
     * @param faceIndex
     */
    public void setRightEarPointsPercent(float[] rightEarPoints, int faceIndex) {
        if (null != rightEarPoints && rightEarPoints.length > 0) {
            nativeSetRightEarPoints(nativeInstance, faceIndex, rightEarPoints);
        }
    }

    /**
     * 获取右边耳朵拐点
     *
     * @param faceIndex
     * @return
     */
    public float[] getRightEarPointsPercent(int faceIndex) {
        return nativeGetRightEarPoints(nativeInstance, faceIndex);
    }

    /**
     * 获取右边耳朵拐点坐标
     *
     * @param faceIndex
     * @return
     */
    public PointF[] getRightEarPointsPercentToPoint(int faceIndex) {
        // Same conversion as getLeftEarPointsPercentWithPoint: a fresh array each call, and null
        // for null or empty data.
        float[] temp = nativeGetRightEarPoints(nativeInstance, faceIndex);
        if (null != temp && temp.length > 0) {
            PointF[] result = new PointF[temp.length / 2];
            for (int i = 0; i < (temp.length / 2); i++) {
                result[i] = new PointF(temp[2 * i], temp[2 * i + 1]);
            }
            return result;
        }
        return null;
    }

    /**
     * 设置左边中心耳朵拐点
     *
     * @param LeftEarCentrePoints
     * @param faceIndex
     */
    public void setLeftEarCentrePointsPercent(float[] LeftEarCentrePoints, int faceIndex) {
        // Null or empty input is skipped, as in the other ear setters.
        if (null != LeftEarCentrePoints && LeftEarCentrePoints.length > 0) {
            nativeSetLeftEarCentrePoints(nativeInstance, faceIndex, LeftEarCentrePoints);
        }
    }

    /**
     * 获取左边中心耳朵拐点
     *
     * @param faceIndex
     * @return
     */
    public PointF[] getLeftEarCentrePointsPercent(int faceIndex) {
        // Returns PointF values, while getLeftEarPointsPercent returns the flat float array.
        float[] temp = nativeGetLeftEarCentrePoints(nativeInstance, faceIndex);
        if (null != temp && temp.length > 0) {
            PointF[] result = new PointF[temp.length / 2];
            for (int i = 0; i < (temp.length / 2); i++) {
                result[i] = new PointF(temp[2 * i], temp[2 * i + 1]);
            }
            return result;
        }
        return null;

    }

    /**
     * 设置右边中心耳朵拐点
     *
     * @param rightEarCentrePoints
     * @param faceIndex
     */
    public void setRightEarCentrePointsPercent(float[] rightEarCentrePoints, int faceIndex) {
        if (null != rightEarCentrePoints && rightEarCentrePoints.length > 0) {
            nativeSetRightEarCentrePoints(nativeInstance, faceIndex, rightEarCentrePoints);
        }
    }

    /**
     * 获取右边中心耳朵拐点
     *
     * @param faceIndex
     * @return
     */
    public PointF[] getRightEarCentrePointsPercent(int faceIndex) {
        // Builds a fresh PointF array from interleaved pairs and returns null for null or empty
        // native data.
        float[] temp = nativeGetRightEarCentrePoints(nativeInstance, faceIndex);
        if (null != temp && temp.length > 0) {
            PointF[] result = new PointF[temp.length / 2];
            for (int i = 0; i < (temp.length / 2); i++) {
                result[i] = new PointF(temp[2 * i], temp[2 * i + 1]);
            }
            return result;
        }
        return null;

    }

    /**
     * Builds a multi-line summary. For each face it shows the rectangle fractions, the landmark
     * count and only the first landmark, read with FaceDetectMode_FA as the landmark type.
     * getFaceCount is a native call repeated on every loop test. Reading the landmarks refills
     * mLandmarkPercent, so an array earlier returned by getFaceLandmarkPercentWithPoint changes.
     */
    @Override
    public String toString() {
        String desc = "";
        desc += "\nfaceCount: " + getFaceCount() +
                "\ndetect image width: " + getDetectWidth() + "; height: " + getDetectHeight();
        for (int i = 0; i < getFaceCount(); i++) {
            PointF[] landmarks2D = getFaceLandmarkPercentWithPoint(MBCFaceConstant.FaceDetectMode_FA, i);
            desc += "\n{\n  faceRect: " + getFaceRectPercent(i) + "; \n" +
                    "  landmarks2D count: " + (landmarks2D == null ? 0 : landmarks2D.length) + "; landmarks2D: " + (landmarks2D == null ? null : landmarks2D[0]) + ";\n" +
                    "  age: " + getAge(i) + "; race: " + getRace(i) + "; Gender: " + getGender(i) + ";\n" +
                    "  rollAnge: " + getRollAngle(i) + "; pitchAngle: " + getPitchAngle(i) + "; yawAngle: " + getYawAngle(i) +
                    "\n}";
        }
        return desc;
    }
}

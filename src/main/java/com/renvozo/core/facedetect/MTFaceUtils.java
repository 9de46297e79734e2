/*
 * Static helpers that run native routines on FaceData results, native bitmaps and landmark arrays.
 * They cover shape and distance measures; rotating, scaling, splicing, cutting and validating face
 * data; brightness, clustering, pose estimation and face cropping. Most methods just unwrap
 * FaceData and NativeBitmap objects into their native handles and forward them, so native code
 * reads or changes those objects in place. The two blink checks are the exception and are computed
 * in Java from landmarks. The class loads the same libraries as FaceDetector in its own static
 * block, so its natives are bound even if no FaceDetector was loaded first.
 */
package com.renvozo.core.facedetect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

@Keep
public class MTFaceUtils {
    static {
        // Same load order and optional libraries as FaceDetector's static block.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtnn");
                ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
            } catch (Throwable ignored) {
                // 可选的so库，加载失败不影响后续流程
            }
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
        } else {
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("mtnn");
                System.loadLibrary("MTLabFace");
            } catch (Throwable ignored) {
                // 可选的so库，加载失败不影响后续流程
            }
            System.loadLibrary("mtfacedetect");
        }
    }

    /**
     * 检测脸颊形状
     *
     * @param nativeBitmap 原始图像
     * @param result       检测得到的人脸信息
     * @param pointID      特征点
     *
     * @return true 成功获取点
     */
    public static boolean CheekShape(NativeBitmap nativeBitmap, FaceData result, int[] pointID) {
        // Both objects must be non-null, since their native handles are read directly; pointID is
        // passed through as given.
        return nativeDetectCheek(nativeBitmap.nativeInstance(), result.nativeInstance(), pointID);
    }

    /**
     * 和FacialRatio同理进行人脸之间的测距
     *
     * @param point_info 点指针 x1 y1
     * @param info_len   x0的长度
     * @param pointID    检测的目标点区间
     * @return true 测距成功
     */
    public static boolean JawLength(float[] point_info, int info_len, int[] pointID, float[] result) {
        // The arrays go to native code unchanged. result is filled there, and the boolean reports
        // success.
        return nativeJawLength(point_info, info_len, pointID, result);
    }

    /**
     * 和FacialRatio同理进行人脸之间的测距
     *
     * @return true 测距成功
     */
    private static native boolean nativeJawLength(float[] point_info, int info_len, int[] pointID, float[] result);

    /**
     * 测距
     *
     * @param point_info 点指针 x1 y1
     * @param info_len   x0的长度
     * @param pointID    检测的目标点区间
     * @param result     r[0]:左侧点到两点连线的距离，r[1]:右侧点到两点连线的距离
     *
     * @return true 测距成功
     */
    public static boolean FacialRatio(float[] point_info, int info_len, int[] pointID, float[] result) {
        return nativeFacialRatio(point_info, info_len, pointID, result);
    }

    private static native boolean nativeFacialRatio(float[] point_info, int info_len, int[] pointID, float[] result);

    public static boolean JawShape(NativeBitmap nativeBitmap, FaceData result, int[] pointID) {
        return nativeDetectJaw(nativeBitmap.nativeInstance(), result.nativeInstance(), pointID);
    }

    public static void rotateFaceDataByExifOrientation(FaceData facedata, int exit_orientation) {
        // No value is returned, so any rotation is applied to the FaceData's native instance in
        // place.
        nativeRotateFaceDataByExifOrientation(facedata.nativeInstance(), exit_orientation);
    }

    public static boolean convertFaceDataByType(FaceData facedata, int type) {
        return nativeConvertFaceDataByType(facedata.nativeInstance(), type);
    }


    public static void scaleFaceData(FaceData facedata, float scaleValue) {
        // Scales the face data in place through its native handle.
        nativeScaleFaceData(facedata.nativeInstance(), scaleValue);
    }

    public static void spliceFaceData(FaceData faceData, Point boxPoint, int offsetX, int offsetY) {
        // Sends the box point's x and y first, then the two offsets.
        nativeSpliceFaceData(faceData.nativeInstance(), boxPoint.x, boxPoint.y, offsetX, offsetY);
    }

    public static boolean checkFaceDataIsValid(FaceData facedata) {
        return nativeCheckFaceDataIsValid(facedata.nativeInstance());
    }


    public static boolean computeFaceTransParamAndcomputeWarpFAPoints(FaceData facedata, int width, int height) {
        return nativeComputeFaceTransParamAndcomputeWarpFAPoints(facedata.nativeInstance(), width, height);
    }

    /**
     * 判断左眼是否闭合
     *
     * @return true闭合，false睁开
     */
    public static boolean isLeftEyeBlink(FaceData facedata, int index) {
        // Returns false for null data, zero faces or an index at or past the face count, without
        // reading landmarks.
        if (facedata != null && facedata.getFaceCount() > 0 && index < facedata.getFaceCount()) {
            // Landmarks of type 2 are fetched at the detection image's own size.
            PointF[] faceLandmark = facedata.getFaceLandmark(2, index, facedata.getDetectWidth(), facedata.getDetectHeight());
            // Reports closed when the vertical gap from point 5 to point 7, divided by the
            // horizontal gap from point 4 to point 6, is below 0.25. Example: a gap of 3 over 20
            // gives 0.15 and returns true, while 6 over 20 gives 0.3 and returns false.
            if (faceLandmark != null && faceLandmark.length > 0
                    && (faceLandmark[7].y - faceLandmark[5].y) / (faceLandmark[6].x - faceLandmark[4].x) < 0.25f) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断右眼是否闭合
     *
     * @return true闭合，false睁开
     */
    public static boolean isRightEyeBlink(FaceData facedata, int index) {
        if (facedata != null && facedata.getFaceCount() > 0 && index < facedata.getFaceCount()) {
            PointF[] faceLandmark = facedata.getFaceLandmark(2, index, facedata.getDetectWidth(), facedata.getDetectHeight());
            // Same rule using points 14 to 16 vertically and 15 to 13 horizontally.
            if (faceLandmark != null && faceLandmark.length > 0
                    && (faceLandmark[16].y - faceLandmark[14].y) / (faceLandmark[13].x - faceLandmark[15].x) < 0.25f) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean calculateAvgBrightnessByGrayData(byte[] grayData, int width, int height, int stride, FaceData facedata) {
        // Null face data returns false without calling native code; grayData is passed on
        // unchecked.
        if (facedata == null) {
            return false;
        }

        return nativeCalculateAvgBrightnessByGrayData(facedata.nativeInstance(), grayData, width, height, stride);
    }

    public static boolean calculateAvgBrightnessBigFace(byte[] grayData, int width, int height, int stride, FaceData facedata) {
        // Same null guard as the per-face brightness method above.
        if (facedata == null) {
            return false;
        }

        return nativeCalculateAvgBrightnessBigFace(facedata.nativeInstance(), grayData, width, height, stride);
    }

    public static boolean calculateFaceCluster(ArrayList<FaceData> faceDataList) {
        // An empty list returns false without a native call, and a null list throws. Each FaceData
        // contributes its native handle in list order.
        if (faceDataList.size() > 0) {
            long[] facedatas = new long[faceDataList.size()];
            for (int i = 0; i < faceDataList.size(); i++) {
                facedatas[i] = faceDataList.get(i).nativeInstance();
            }
            return nativeCalculateFaceCluster(facedatas);
        }
        return false;
    }

    /**
     * 剪裁faceData
     * 方法会使得facedata的一些属性值和裁剪后的bitmap不一致
     * 比如:landmarks点坐标不是基于(0,0)坐标系
     */
    public static void cutFaceData(FaceData faceData, Rect cutRect) {
        // Converts the Rect to left, top, width and height for native code.
        nativeCutFaceData(faceData.nativeInstance(), cutRect.left, cutRect.top, cutRect.width(), cutRect.height());
    }

    /**
     * 人脸剪裁缩放
     *
     * @param oriBitmap      原图
     * @param faceData       人脸检测结果
     * @param cameraFaceData 摄像头人脸数据
     * @param oriFaceIndex   原图人脸索引
     * @param camFaceIndex   摄像头人脸索引
     * @return 剪裁缩放后的图片结果
     */
    public static NativeBitmap cropFaceImage(NativeBitmap oriBitmap, FaceData faceData, FaceData cameraFaceData, int oriFaceIndex, int camFaceIndex) {
        if (oriBitmap == null || faceData == null || cameraFaceData == null)
            return null;
        // A new NativeBitmap is created on each call as the destination. The native call returns
        // nothing, so this bitmap is returned whatever was written into it.
        NativeBitmap bitmap = NativeBitmap.createBitmap();
        nativeCropFaceImage(oriBitmap.nativeInstance(), faceData.nativeInstance(), bitmap.nativeInstance(), cameraFaceData.nativeInstance(), oriFaceIndex, camFaceIndex);
        return bitmap;
    }

    private static native boolean nativeCheckFaceDataIsValid(long faceData);

    private static native boolean nativeDetectJaw(long nativeBitmap, long result, int[] pointID);

    private static native boolean nativeDetectCheek(long nativeBitmap, long result, int[] pointID);

    private static native void nativeRotateFaceDataByExifOrientation(long facedata, int exit_orientation);

    private static native boolean nativeConvertFaceDataByType(long facedata, int type);

    private static native boolean nativeComputeFaceTransParamAndcomputeWarpFAPoints(long facedata, int width, int height);

    private static native boolean nativeCalculateAvgBrightnessByGrayData(long facedataNativeInstance, byte[] grayData, int width, int height, int stride);

    private static native boolean nativeCalculateAvgBrightnessBigFace(long facedataNativeInstance, byte[] grayData, int width, int height, int stride);

    private static native boolean nativeCalculateFaceCluster(long[] facedatas);

    private static native void nativeCropFaceImage(long oriBitmap, long facedata, long dstBitmap, long cameraFaceData, int cropFaceIndex, int cameraFaceIndex);

    private static native void nativeScaleFaceData(long facedata, float scaleValue);

    private static native void nativeSpliceFaceData(long facedata, int offsetX, int offsetY, int left, int top);

    private static native boolean nativeRunPoseEstimate(long nativeFaceData);

    private static native void nativeCutFaceData(long faceData, int left, int top, int width, int height);

    private static native boolean nativeSearchFaceByFace(long[] targetFaceDatas, long srcFaceData, int[] score, int[] resultIndexs);

    public static boolean runPoseEstimate(FaceData faceData) {
        // Runs pose estimation on the face data through its native handle and returns the native
        // result.
        return nativeRunPoseEstimate(faceData.nativeInstance());
    }
}

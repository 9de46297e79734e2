/*
 * Wraps a native face detection and alignment engine behind one Java object that holds the
 * engine's native handle. faceDetect_init must run first. It resolves a context, picks the model
 * directory and stores the handle. Every detect call, Reset, flushConfig and the mode setters then
 * pass that handle to native code, and faceDetect_release frees it and zeroes the field. The
 * detect overloads accept byte arrays, YUV planes, a ByteBuffer, a NativeBitmap or a Bitmap,
 * optionally with face rectangles or with eye and mouth points turned into rectangles, and results
 * land in the native side of a FaceData. The synchronized methods share the handle, the timing
 * counters and mConfig, whose values go to native code at init and on flushConfig.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * FDFA: face detect face align
 */
@Keep
public class FaceDetector {
    /**
     * Static, so it is shared by all detectors. faceDetect_init sets it to the application context
     * when one exists, and getAssetManager reads it only when the application singleton has no
     * context.
     */
    private static Context mContext;    //assets访问上下文
    /**
     * Native engine handle, 0 before init and after release; faceDetect_init passes its current
     * value back into nativeInit.
     */
    private long nativeDetector;
    /**
     * Starts with Java default zero fields. Its values reach native code at init and on each
     * flushConfig, so edits made through getConfig after init need a flushConfig call.
     */
    private FDFAConfig mConfig = new FDFAConfig();
    /**
     * Frame counter and summed milliseconds used only by the caller-supplied-result overload; both
     * are reset together every 20 frames.
     */
    int Count = 0;
    long sum = 0;

    /**
     * When false, the detect methods still time their native calls but skip logging, and the
     * counters above advance either way.
     */
    boolean showLog = false;

    static {
        // Loads mttypes first, then the optional mtnn and MTLabFace, then mtfacedetect. ReLinker
        // does the loading when the application singleton has a context, otherwise
        // System.loadLibrary does.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                // Both optional loads share one try, so if mtnn fails MTLabFace is not attempted.
                // Any Throwable here is swallowed, while failures loading mttypes or mtfacedetect
                // propagate out of class initialization.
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
     * 获取FDFA中assets的访问句柄
     */
    public static AssetManager getAssetManager() {
        // Prefers the application singleton's context, then the one saved by faceDetect_init, and
        // returns null when neither exists.
        AssetManager assetManager;
        if (MteApplication.getInstance().getContext() != null) {
            assetManager = MteApplication.getInstance().getContext().getAssets();
        } else if (mContext != null) {
            assetManager = mContext.getAssets();
        }else{
            assetManager = null;
        }
        return assetManager;
    }

    private static native long nativeInit(long ptr, Context context, String modelPath, FDFAConfig fdfaConfig);

    private static native void nativeRelease(long ptr);

    private static native void nativeReset(long ptr); //重置人脸检测状态

    private static native void nativeFlushConfig(long ptr, FDFAConfig fdfaConfig);

    /**
     * 获取人脸检测配置，修改后需调用flushConfig刷新
     */
    public FDFAConfig getConfig() {
        return mConfig;
    }

    public void Reset() {
        nativeReset(nativeDetector);
    }

    /**
     * 打开人脸检测引擎
     *
     * @param context  Android assets 访问句柄，为空时使用应用上下文
     * @param assetDir 模型文件存放assets目录
     *
     * @return true ：初始化成功
     */
    public boolean faceDetect_init(Context context, @NonNull String assetDir) {
        // A null argument falls back to the application context; the check below throws only if
        // that is null too.
        if (context == null) {
            context = MteApplication.getInstance().getContext();
        }
        // Keeps the application context when one is available instead of the passed context
        // itself.
        this.mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;

        if (context == null) {
            throw new RuntimeException("ERROR:faceDetect_init context is null ,"
                    + "please make sure context is not null. Or make sure BaseApplication class in package:com.renvozo.library.application "
                    + " exist");
        }

        // A null or empty directory becomes MTFaceConstant.assetsModelPath.
        if (assetDir == null || assetDir.equals("")) {
            assetDir = MTFaceConstant.assetsModelPath;
        }
        // The previous handle is handed in (0 on a first call) together with mConfig, so the
        // engine starts with the config's current values.
        nativeDetector = nativeInit(nativeDetector, context, assetDir, mConfig);
        // A zero handle means native init failed. This method throws in that case, so it never
        // returns false.
        if (nativeDetector == 0) {
            throw new RuntimeException("ERROR: face detector init failed.");
        }
        return true;
    }

    /**
     * 释放人脸检测引擎（基础API引擎）
     */
    public synchronized void faceDetect_release() {
        // Zeroing the handle marks the engine as released, and a later faceDetect_init starts
        // again from 0.
        nativeRelease(nativeDetector);
        nativeDetector = 0;
    }


    /**
     * 人脸检测
     *
     * @param data          图像数据
     * @param width         图像宽
     * @param height        图像高
     * @param pixel_format  图像色彩格式
     * @param stride        图像跨度
     * @param orientation   图像exif方向
     *
     * @return 返回人脸结果FaceData
     */
    public synchronized FaceData faceDetect_Data(byte[] data, int width, int height, PIXEL_FORMAT pixel_format, int stride, int orientation) {
        // Null input returns null without touching the engine.
        if (data == null) {
            return null;
        }

        // A fresh FaceData is created on each call, and native detection writes into its native
        // instance.
        FaceData result = new FaceData();

        long time = System.currentTimeMillis();
        // pixel_format.format is the int code from PIXEL_FORMAT. The native return value is
        // ignored, so callers read faces from the returned FaceData.
        nativeDetectData(nativeDetector, result.nativeInstance(), data, pixel_format.format, width, height, stride, orientation);
        if (showLog) {
            Log.i("FDFA", "faceDetect_Data time: " + (System.currentTimeMillis() - time) + "ms, width = " + width + " height = " + height + " format = " + pixel_format + " stride" +
                    " = " + stride + " exif = " + orientation);
        }

        return result;
    }

    /**
     * 人脸检测和人脸标准化
     *
     * @param data          图像数据
     * @param width         图像宽
     * @param height        图像高
     * @param pixel_format  图像色彩格式
     * @param stride        图像跨度
     * @param orientation   图像exif方向
     * @param result        检测结果，为空时内部新建
     * @return 返回人脸个数
     */
    public synchronized int faceDetect_Data(byte[] data, int width, int height, PIXEL_FORMAT pixel_format, int stride, int orientation, FaceData result) {
        // Null data returns 0 faces and leaves result untouched.
        if (data == null)
            return 0;

        // If the caller passes null, detection still runs on an internal FaceData, but only the
        // face count reaches the caller.
        if (result == null) {
            result = new FaceData();
        }

        long time = System.currentTimeMillis();
        nativeDetectData(nativeDetector, result.nativeInstance(), data, pixel_format.format, width, height, stride, orientation);

        // 每20帧统计一次平均耗时
        sum += System.currentTimeMillis() - time;
        // Timing accumulates on every call. Example: 20 frames totalling 310 ms log 310 / 20 = 15
        // ms through integer division, then both counters reset.
        Count++;
        if (Count >= 20) {
            if (showLog) {
                Log.i("FDFA", "RGBA tracking 1 frame time: " + sum / 20 + "ms, width = " + width + " height = " + height + " format = " + pixel_format + " stride" +
                        " = " + stride + " exif = " + orientation);
            }
            // The reset happens whether or not logging is on, so each logged average covers
            // exactly the last 20 frames.
            Count = 0;
            sum = 0;
        }

        return result.getFaceCount();
    }

    /**
     * 多图片人脸检测，直接对输入的多个yuv进行检测
     *
     * @param y0
     * @param width
     * @param height
     * @param u
     * @param ystride
     * @param orientation
     * @param result
     *
     * @return 返回人脸个数
     */
    public synchronized int faceDetect_Data(byte[] y0, int width, int height, byte[] u, int ystride, int orientation, FaceData result) {
        // Both arrays are required, and a null in either returns 0 without a native call. This
        // path has no pixel format argument; only the two arrays, the size, the luma stride and
        // the rotation go to native code.
        if (y0 == null || u == null)
            return 0;

        if (result == null) {
            result = new FaceData();
        }

        // orientation is passed as the native rotate argument, and the face count is read back
        // from result.
        nativeDetectWithMultiData(nativeDetector, result.nativeInstance(), y0, u, width, height, ystride, orientation);
        return result.getFaceCount();
    }

    /**
     * 多图片人脸检测，直接对输入的多个yuv进行检测
     *
     * @param y0
     * @param width
     * @param height
     * @param u
     * @param ystride
     * @param orientation
     * @param result
     *
     * @return 返回人脸个数
     */
    public synchronized int faceDetect_Data(ByteBuffer y0, int width, int height, byte[] u, int ystride, int orientation, FaceData result) {
        if (y0 == null || u == null)
            return 0;

        if (result == null) {
            result = new FaceData();
        }

        // Same as the array overload, but the Y plane ByteBuffer is handed to native code as is
        // rather than copied into an array here.
        nativeDetectWithMultiDataBuffer(nativeDetector, result.nativeInstance(), y0, u, width, height, ystride, orientation);
        return result.getFaceCount();
    }


    /**
     * 人脸检测和人脸标准化
     *
     * @param data         图像数据
     * @param width        图像宽
     * @param height       图像高
     * @param pixel_format 图像色彩格式
     * @param stride       图像跨度，exif方向固定为1
     */
    public synchronized FaceData faceDetect_Data(int id, byte[] data, int width, int height, PIXEL_FORMAT pixel_format, int stride) {
        if (data == null) {
            return null;
        }

        // Delegates to the six-argument overload with orientation fixed at 1, so it returns a new
        // FaceData or null.
        return faceDetect_Data(data, width, height, pixel_format, stride, 1);
    }

    /**
     * 根据给定的人脸区域进行人脸检测，返回人脸结果FaceData
     */
    public synchronized FaceData faceDetect_Data_withFace(byte[] data, int width, int height, PIXEL_FORMAT pixel_format, int stride, ArrayList<Rect> faces) {
        if (data == null) {
            return null;
        }
        FaceData result = new FaceData();
        // faces must be non-null. Each Rect becomes four floats (left, top, right, bottom), so
        // face i fills indices 4i to 4i+3. Example: two rects give an eight-element array with the
        // second starting at index 4, and an empty list gives a zero-length array.
        float[] detectFaces = new float[faces.size() * 4];
        int index = 0;
        for (Rect rect : faces) {
            detectFaces[index * 4 + 0] = rect.left;
            detectFaces[index * 4 + 1] = rect.top;
            detectFaces[index * 4 + 2] = rect.right;
            detectFaces[index * 4 + 3] = rect.bottom;
            index++;
        }
        long timeTemp = System.currentTimeMillis();
        // Orientation is fixed at 1 on this path.
        nativeDetectDataOutFace(nativeDetector, result.nativeInstance(), data, pixel_format.format, width, height, stride, 1, detectFaces);
        if (showLog) {
            Log.i("FDFA", "faceDetect_Data_withFace time: " + (System.currentTimeMillis() - timeTemp) + "ms, width = " + width + " height = " + height + " format =" +
                    " " + pixel_format + " stride = " + stride);
        }
        return result;
    }

    /**
     * 人脸检测
     *
     * @param nativeBitmap 图像数据
     *
     * @return 返回人脸结果FaceData
     */
    public synchronized FaceData faceDetect_NativeBitmap(NativeBitmap nativeBitmap) {
        if (nativeBitmap == null) {
            return null;
        }
        FaceData result = new FaceData();

        long time = System.currentTimeMillis();
        // Only native handles are passed, with no size or format arguments, so the NativeBitmap
        // itself describes the image.
        nativeDetect(nativeDetector, nativeBitmap.nativeInstance(), result.nativeInstance());
        if (showLog) {
            Log.i("FDFA", "faceDetect_NativeBitmap time: " + (System.currentTimeMillis() - time) + "ms, width = " + nativeBitmap.getWidth() + " height = " + nativeBitmap.getHeight());
        }
        return result;
    }

    /**
     * 重载，根据给定的人脸区域进行人脸检测
     *
     * @param nativeBitmap 图像数据
     * @param faces        人脸区域
     *
     * @return 返回人脸结果FaceData
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(NativeBitmap nativeBitmap, ArrayList<Rect> faces) {
        if (nativeBitmap == null) {
            return null;
        }
        FaceData result = new FaceData();

        // Same flattening as faceDetect_Data_withFace, four floats per Rect; a null list throws
        // before any native call.
        float[] detectFaces = new float[faces.size() * 4];
        int index = 0;
        for (Rect rect : faces) {
            detectFaces[index * 4 + 0] = rect.left;
            detectFaces[index * 4 + 1] = rect.top;
            detectFaces[index * 4 + 2] = rect.right;
            detectFaces[index * 4 + 3] = rect.bottom;
            index++;
        }
        long time = System.currentTimeMillis();
        nativeDetectWithOutFace(nativeDetector, nativeBitmap.nativeInstance(), result.nativeInstance(), detectFaces);
        if (showLog) {
            Log.i("FDFA", "faceDetect_NativeBitmap_withFace time: " + (System.currentTimeMillis() - time) + "ms, width = " + nativeBitmap.getWidth() + " height = " + nativeBitmap.getHeight()
                    + " rects = " + faces);
        }
        return result;
    }

    /**
     * @param bitmap 输入的bitmap
     *
     * @return FaceData
     */
    public synchronized FaceData faceDetect_Bitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        FaceData result = new FaceData();
        long time = System.currentTimeMillis();
        // The Android Bitmap object itself goes to native code, with no size, stride or format
        // arguments.
        nativeDetectBitmap(nativeDetector,bitmap, result.nativeInstance());
        if (showLog) {
            Log.i("FDFA", "faceDetect_Bitmap time: " + (System.currentTimeMillis() - time) + "ms, width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
        }
        return result;
    }

    /**
     * @param bitmap 输入的bitmap
     *
     * @return FaceData
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> detectFaces) {
        if (bitmap == null)
            return null;

        FaceData result = new FaceData();

        // Flattens detectFaces into the same four-floats-per-face layout; a null list throws
        // before any native call.
        float[] faces = new float[detectFaces.size() * 4];
        int index = 0;
        for (Rect rect : detectFaces) {
            faces[index * 4 + 0] = rect.left;
            faces[index * 4 + 1] = rect.top;
            faces[index * 4 + 2] = rect.right;
            faces[index * 4 + 3] = rect.bottom;
            index++;
        }

        long time = System.currentTimeMillis();
        nativeDetectBitmapWithOutFace(nativeDetector, bitmap, result.nativeInstance(), faces);
        if (showLog) {
            Log.i("FDFA", "faceDetect_Data_withFace time: " + (System.currentTimeMillis() - time) + "ms, width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " rects " +
                    "= " + detectFaces);
        }
        return result;
    }

    /**
     * 根据人脸点计算人脸Rect
     */
    public float[] createFaceRectFromPoints(ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouthPos, int imageWidth, int imageHeight) {
        // Input points are fractions of the image size and are scaled to pixels below. Null lists,
        // or lists of unequal length, yield null.
        float[] faceRects = null;
        if (leftEyes == null || rightEyes == null || mouthPos == null) {
            return faceRects;
        }
        if (leftEyes.size() != rightEyes.size() || leftEyes.size() != mouthPos.size()) {
            return faceRects;
        }

        int faceCount = leftEyes.size();
        faceRects = new float[faceCount * 4];
        for (int cur = 0; cur < faceCount; cur++) {
            PointF lPoint = new PointF(imageWidth * leftEyes.get(cur).x, imageHeight * leftEyes.get(cur).y);
            PointF rPoint = new PointF(imageWidth * rightEyes.get(cur).x, imageHeight * rightEyes.get(cur).y);
            PointF mPoint = new PointF(imageWidth * mouthPos.get(cur).x, imageHeight * mouthPos.get(cur).y);

            // The box centre lies halfway between the eye midpoint and the mouth, and its
            // half-size is the eye-to-eye distance. Example on a 1000x800 image: eyes (0.4,0.4)
            // and (0.6,0.4) and mouth (0.5,0.6) become (400,320), (600,320) and (500,480). That
            // gives eye midpoint (500,320), centre (500,400) and radius 200, so the box is
            // 300,200,700,600.
            PointF centerEye = new PointF((lPoint.x + rPoint.x) * 0.5f, (lPoint.y + rPoint.y) * 0.5f);
            PointF centerPos = new PointF((centerEye.x + mPoint.x) * 0.5f, (centerEye.y + mPoint.y) * 0.5f);
            float radius = (float) Math.sqrt((double) (lPoint.x - rPoint.x) * (lPoint.x - rPoint.x) + (lPoint.y - rPoint.y) * (lPoint.y - rPoint.y));

            float left = centerPos.x - radius;
            float top = centerPos.y - radius;
            float right = centerPos.x + radius;
            float bottom = centerPos.y + radius;

            // A box under 20 px wide, for example when both eyes coincide and the radius is 0,
            // falls back to the middle half of the width: 250 to 750 for width 1000, using integer
            // division.
            if ((right <= left) || (right - left < 20)) {
                left = imageWidth / 4;
                right = imageWidth * 3 / 4;
            }

            // Same fallback vertically: 200 to 600 for height 800.
            if ((bottom <= top) || (bottom - top < 20)) {
                top = imageHeight / 4;
                bottom = imageHeight * 3 / 4;
            }

            // Each edge is truncated to an int and then clamped into 0 through the image size, so
            // a box partly outside the image is cut at its border.
            left = Math.min(imageWidth, Math.max(0, (int) left));
            top = Math.min(imageHeight, Math.max(0, (int) top));
            right = Math.min(imageWidth, Math.max(0, (int) right));
            bottom = Math.min(imageHeight, Math.max(0, (int) bottom));

            // Output uses the same layout as the other with-face paths: four floats per face.
            faceRects[cur * 4 + 0] = left;
            faceRects[cur * 4 + 1] = top;
            faceRects[cur * 4 + 2] = right;
            faceRects[cur * 4 + 3] = bottom;

            NDebug.i("lier", "faceDetectByManual faceIndex : " + cur + " FaceRect["
                    + faceRects[cur * 4 + 0] + "," + faceRects[cur * 4 + 1] + ","
                    + faceRects[cur * 4 + 2] + "," + faceRects[cur * 4 + 3] + "]");
        }

        return faceRects;
    }

    /**
     * 手动打点，进行人脸检测
     */
    public synchronized FaceData faceDetectByManual_NativeBitmap(NativeBitmap nativeBitmap, ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouthPos) {
        // Unlike the Bitmap variant, this also returns null for a recycled NativeBitmap.
        if (nativeBitmap == null || nativeBitmap.isRecycled()) {
            return null;
        }

        FaceData result = new FaceData();

        // Points are scaled by this bitmap's own width and height. faceRects is null when the
        // point lists are null or mismatched, and it is passed to native code as is.
        float[] faceRects = createFaceRectFromPoints(leftEyes, rightEyes, mouthPos, nativeBitmap.getWidth(), nativeBitmap.getHeight());

        long time = System.currentTimeMillis();
        nativeDetectWithOutFace(nativeDetector, nativeBitmap.nativeInstance(), result.nativeInstance(), faceRects);
        if (showLog) {
            Log.i("FDFA", "faceDetectByManual_NativeBitmap time: " + (System.currentTimeMillis() - time) + "ms, width = " + nativeBitmap.getWidth() + " height = " + nativeBitmap.getHeight
                    () + " leftEyes = " + leftEyes + " rightEyes = " + rightEyes + " leftEyes = " + mouthPos);
        }
        return result;
    }

    /**
     * 手动打点，进行人脸检测
     */
    public synchronized FaceData faceDetectByManual_bitmap(Bitmap bitmap, ArrayList<PointF> leftEyes, ArrayList<PointF> rightEyes, ArrayList<PointF> mouthPos) {
        if (bitmap == null) {
            return null;
        }

        FaceData result = new FaceData();
        // Same point-to-rectangle conversion as the NativeBitmap variant, using the Bitmap's size.
        float[] faceRects = createFaceRectFromPoints(leftEyes, rightEyes, mouthPos, bitmap.getWidth(), bitmap.getHeight());

        long time = System.currentTimeMillis();
        nativeDetectBitmapWithOutFace(nativeDetector, bitmap, result.nativeInstance(), faceRects);
        if (showLog) {
            Log.i("FDFA", "faceDetectByManual_bitmap time: " + (System.currentTimeMillis() - time) + "ms, width = " + bitmap.getWidth() + " height = " + bitmap.getHeight() + " leftEyes = " +
                    leftEyes + " rightEyes = " + rightEyes + " leftEyes = " + mouthPos);
        }
        return result;
    }

    /**
     * 刷新config
     * 注意:修改getConfig返回的配置后需要刷新
     */
    public void flushConfig() {
        // Sends mConfig's current fields to the engine behind the current handle.
        nativeFlushConfig(nativeDetector, mConfig);
    }

    /**
     * 是否输出检测耗时日志
     */
    public void isShowLog(boolean isShow) {
        showLog = isShow;
    }

    /**
     * 人脸检测配置
     * 若在需要更新配置得情况下，请调用flushConfig刷新
     */
    public static class FDFAConfig {
        /**
         * 人脸分数阈值
         */
        public float scoreThreshold;

        /**
         * 脸框抖动阈值
         */
        public float smoothThreshold;

        /**
         * 人脸检测最大数量限制
         */
        public int faceLimit;

        /**
         * 人脸检测间隔
         */
        public int detectInterval;
    }

    /**
     * 图像数据准备，可接受的Pixel格式
     */
    public enum PIXEL_FORMAT {
        /**
         * Each constant's format code is what the detect methods pass to native code as
         * pixel_format.
         */
        PIXEL_FORMAT_GRAY(0),    //GRAY
        PIXEL_FORMAT_RGBA(1),    //RGBA
        PIXEL_FORMAT_NV12(2),    //YYYY,UV交叉
        PIXEL_FORMAT_NV21(3),    //YYYY,VU交叉
        PIXEL_FORMAT_I420(4);    //YYYY,U,V

        public final int format;

        PIXEL_FORMAT(int format) {
            this.format = format;
        }
    }

    /**
     * Each native detect entry takes the engine handle first and writes into the FaceData whose
     * native instance is passed; callers here ignore the returned int.
     */
    private static native int nativeDetect(long nativeInstance, long nativeBitmap, long result);

    private static native int nativeDetectBitmap(long discernModel, Bitmap bitmap, long native_instance);

    private static native int nativeDetectBitmapWithOutFace(long discernModel, Bitmap bitmap, long nativeInstance, float[] faces);

    private static native int nativeDetectData(long nativeInstance, long result, byte[] data, int pixel_format, int width, int height, int stride, int orientation);

    private static native int nativeDetectDataOutFace(long nativeInstance, long result, byte[] data, int pixel_format, int width, int height, int stride, int orientation, float[]
            face_data);

    private static native int nativeDetectWithMultiData(long nativeInstance, long result_ptr, byte[] y, byte[] v, int width, int height, int ystride, int rotate);

    private static native int nativeDetectWithMultiDataBuffer(long nativeInstance, long result_ptr, ByteBuffer y, byte[] uv, int width, int height, int ystride, int rotate);

    private static native int nativeDetectWithOutFace(long nativeInstance, long nativeBitmap, long result, float[] faces);

    /**
     * type is forwarded unchanged. The FeatureDetect_ constants in MTFaceConstant are the distinct
     * bits 1, 2, 4 and 8, with 0 for none.
     */
    public boolean setFeatureDetectType(int type) {
        return nativeSetFeatureDetectType(nativeDetector, type);
    }

    /**
     * Forwards the enum's mode code (FaceDetectMode_FD_FA sends 3), and the boolean comes straight
     * from native code.
     */
    public boolean setFaceDetectMode(MTFaceConstant.FaceDetectMode mode) {
        return nativeSetFaceDetectMode(nativeDetector, mode.mode);
    }

    private static native boolean nativeSetFaceDetectMode(long handle, int modeIndex);

    private static native boolean nativeSetFeatureDetectType(long handle, int type);
}

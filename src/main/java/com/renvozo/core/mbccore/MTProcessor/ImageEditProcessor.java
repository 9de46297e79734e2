/*
 * Static JNI wrappers for single-image edits: cropping by pixel, normalized or EXIF-aware
 * rectangles, rotation and flip selection, vertical stretch, sharpening, RGBA-to-gray, mask
 * inversion and import of raw pixel buffers. Each public method checks its inputs in Java and
 * converts them into the plain ints or floats the native side takes. It then passes the wrapper's
 * native handle. Edits return the native boolean, and the crop, rotate, stretch and sharpen
 * methods log their elapsed milliseconds through NDebug. The converters return a new NativeBitmap
 * or null. The class has no fields, so no state is kept between calls.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;

public class ImageEditProcessor extends MBCCoreConfigJni {
    /**
     * Native methods receive each wrapper as the long handle from its nativeInstance().
     * nativeSmartSharpen_bitmap alone takes a Java Bitmap object.
     */
    private static native void nativeGetLegRect(long nativeInstance, Rect rect);

    private static native void nativeRgbaToGray(long bitmapPtr, long out_bitmapPtr);

    private static native boolean nativeCut(long nativeInstance, int x, int y, int width, int height);

    private static native void nativeReverseMask(long nativeInstance);

    private static native boolean nativeCutWithExif(long nativeInstance, float x, float y, float width, float height, int exifOrientation);

    private static native boolean nativeRotate(long nativeInstance, int rotate_mode, float rotate_angle);

    private static native boolean nativeRotateRegion(long nativeInstance, int rotate_mode, float rotate_angle);

    private static native boolean nativeSmartSharpen(long nativeInstance, float sharpRadius);

    private static native boolean nativeSmartSharpen_bitmap(Bitmap bitmap, float sharpRadius);

    private static native boolean nativeVerticleStretch(long nativeInstance, float rate, float critical, float factor);

    private static native void nativeByteBufferToNativeBitmap(ByteBuffer byteBuffer, long nativeBitmap, int width, int height, int channels, int rowbytes);

    private static native void nativeByteToNativeBitmap(byte[] byteBuffer, long nativeBitmap, int width, int height, int channels, int rowbytes);

    /**
     * 从contour中找到小腿点。
     *
     * @param facedata
     * @param outRect
     */
    public static void GetLegRect(FaceData facedata, Rect outRect) {
        // The native side writes into outRect, which the caller must allocate. facedata must be
        // non-null, because its handle is read here.
        nativeGetLegRect(facedata.nativeInstance(), outRect);
    }

    /**
     * rgba转单通道
     *
     * @param bitmap
     */
    public static NativeBitmap rgbaToGray(NativeBitmap bitmap) {
        // A null or empty source returns null without allocating anything. Otherwise a fresh
        // NativeBitmap is created for the native conversion to write into, and it is handed to the
        // caller.
        if (null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;
        NativeBitmap outbitmap = NativeBitmap.createBitmap();
        nativeRgbaToGray(bitmap.nativeInstance(), outbitmap.nativeInstance());
        return outbitmap;
    }

    /**
     * 裁切
     *
     * @param bitmap
     * @param lefttopandrighttop
     * @return
     */
    public static boolean cut(NativeBitmap bitmap, Rect lefttopandrighttop) {
        // Timing starts before validation. The early returns log an error instead of a duration.
        long start = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }
        if (null == lefttopandrighttop) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, rect is null");
            return false;
        }
        // Clamps the caller's Rect in place to [0, width] and [0, height], so the caller sees the
        // adjusted edges afterwards. For example, on a 100x80 bitmap, left -5 becomes 0 and right
        // 120 becomes 100. Edge order is not enforced, so left can still exceed right.
        lefttopandrighttop.left = Math.max(0, Math.min(bitmap.getWidth(), lefttopandrighttop.left));
        lefttopandrighttop.right = Math.max(0, Math.min(bitmap.getWidth(), lefttopandrighttop.right));

        lefttopandrighttop.top = Math.max(0, Math.min(bitmap.getHeight(), lefttopandrighttop.top));
        lefttopandrighttop.bottom = Math.max(0, Math.min(bitmap.getHeight(), lefttopandrighttop.bottom));
        // The clamped edges go to nativeCut in left, top, right, bottom order.
        boolean result = nativeCut(bitmap.nativeInstance(), lefttopandrighttop.left, lefttopandrighttop.top, lefttopandrighttop.right, lefttopandrighttop.bottom);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 裁切的参数为0到1范围
     *
     * @param bitmap
     * @param lefttopandrighttop 0到1范围
     * @return
     */
    public static boolean cut(NativeBitmap bitmap, RectF lefttopandrighttop) {
        long start = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }
        // Normalized edges are scaled to pixels and rounded half up by adding 0.5 before the int
        // cast. Left 0.25 on a 1000-wide bitmap gives 250.5, which casts to 250, and right 0.7506
        // gives 751.1, which casts to 751. A negative edge such as -0.1 on width 100 gives -9.5,
        // which casts to -9, and the clamp below turns it into 0.
        int left = (int) (lefttopandrighttop.left * bitmap.getWidth() + 0.5f);
        int top = (int) (lefttopandrighttop.top * bitmap.getHeight() + 0.5f);
        int right = (int) (lefttopandrighttop.right * bitmap.getWidth() + 0.5f);
        int bottom = (int) (lefttopandrighttop.bottom * bitmap.getHeight() + 0.5f);
        // Same clamp as the Rect overload, but on local copies, so the caller's RectF keeps its
        // normalized values.
        left = Math.max(0, Math.min(bitmap.getWidth(), left));
        right = Math.max(0, Math.min(bitmap.getWidth(), right));
        top = Math.max(0, Math.min(bitmap.getHeight(), top));
        bottom = Math.max(0, Math.min(bitmap.getHeight(), bottom));
        boolean result = nativeCut(bitmap.nativeInstance(), left, top, right, bottom);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * mask翻转
     *
     * @param bitmap
     */
    public static void reverseMask(NativeBitmap bitmap) {
        // Null or empty masks are ignored without a log. Nothing is returned, so any result lands
        // in the passed bitmap.
        if (null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        nativeReverseMask(bitmap.nativeInstance());
    }

    /**
     * 裁切
     *
     * @param bitmap
     * @param lefttopandrighttop
     * @return
     */
    public static boolean cutWithExif(NativeBitmap bitmap, RectF lefttopandrighttop, final int exifOrientation) {
        long start = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor cut, bitmap is null");
            return false;
        }
        // Folds the orientation into a small non-negative type. Positive values pass through, and
        // zero or negative values are negated and taken mod 9; positive values of 9 or more are
        // reduced mod 9 on the next line. For example, 6 stays 6, 12 becomes 3, -3 becomes 3, -10
        // becomes 1, and 0 stays 0.
        int type = exifOrientation > 0 ? exifOrientation : -exifOrientation % 9;
        if (type >= 9) {
            type = type % 9;
        }
        // The RectF goes through unscaled and unclamped, unlike the other cut overloads. It must
        // be non-null, because its fields are read directly.
        boolean result = nativeCutWithExif(bitmap.nativeInstance(), lefttopandrighttop.left, lefttopandrighttop.top,
                lefttopandrighttop.right, lefttopandrighttop.bottom, type);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutWithExif(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 旋转处理
     *
     * @param bitmap
     * @param rotate_mode 根据glrender中的顶点和旋转来匹配 旋转多少度。 GL_TRIANGLES
     */
    public static boolean rotate(NativeBitmap bitmap, int rotate_mode) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotate,bitmap is null");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            // rotate_mode is clamped into 0..8 and the angle is fixed at 0. For example, 11
            // becomes 8 and -2 becomes 0.
            result = nativeRotate(bitmap.nativeInstance(), Math.max(0, Math.min(8, rotate_mode)), 0);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 旋转处理 适用于三角性旋转 会填上黑框
     *
     * @param bitmap
     * @param matrix 缩放和左右翻转矩阵
     * @param angle  三角形旋转角度，弧度
     */
    public static boolean rotate(NativeBitmap bitmap, float[] matrix, float angle) {
        long start = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotate,bitmap is null");
            return false;
        }
        // type stays 0 for a null matrix. Otherwise entries 0, 1, 3 and 4 are compared with
        // exactly 1 or -1, so the array must have at least five entries. Sign pairs in entries 0
        // and 4 give types 1 to 4, and sign pairs in entries 1 and 3 give types 5 to 8. Any other
        // values, such as a scale of 2 or 0.5, give 0.
        int type = 0;
        if (null != matrix) {
            // Entries 0 and 4 are tested first, so when both are 1 the type is 1 whatever entries
            // 1 and 3 hold. For example, [0]=-1 with [4]=1 gives 2, and [0]=[4]=0 with [1]=1 and
            // [3]=-1 gives 8.
            if (matrix[0] == 1 && matrix[4] == 1)
                type = 1;
            else if (matrix[0] == -1 && matrix[4] == 1)
                type = 2;
            else if (matrix[0] == -1 && matrix[4] == -1)
                type = 3;
            else if (matrix[0] == 1 && matrix[4] == -1)
                type = 4;
            else if (matrix[1] == 1 && matrix[3] == 1)
                type = 7;
            else if (matrix[1] == -1 && matrix[3] == 1)
                type = 6;
            else if (matrix[1] == -1 && matrix[3] == -1)
                type = 5;
            else if (matrix[1] == 1 && matrix[3] == -1)
                type = 8;
            else
                type = 0;
        }
        // Unlike the int overload, the caller's angle is passed through unchanged.
        boolean result = nativeRotate(bitmap.nativeInstance(), type, angle);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 旋转处理 适用于正方性旋转 中间裁切
     *
     * @param bitmap
     * @param matrix 缩放和左右翻转矩阵
     * @param angle  正方型旋转角度，弧度
     */
    public static boolean rotateCenterCut(NativeBitmap bitmap, float[] matrix, float angle) {
        long start = System.currentTimeMillis();
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor rotateCenterCut,bitmap is null");
            return false;
        }
        int type = 0;
        if (null != matrix) {
            // Uses the same matrix-to-type table as rotate(NativeBitmap, float[], float); only the
            // native call below differs.
            if (matrix[0] == 1 && matrix[4] == 1)
                type = 1;
            else if (matrix[0] == -1 && matrix[4] == 1)
                type = 2;
            else if (matrix[0] == -1 && matrix[4] == -1)
                type = 3;
            else if (matrix[0] == 1 && matrix[4] == -1)
                type = 4;
            else if (matrix[1] == 1 && matrix[3] == 1)
                type = 7;
            else if (matrix[1] == -1 && matrix[3] == 1)
                type = 6;
            else if (matrix[1] == -1 && matrix[3] == -1)
                type = 5;
            else if (matrix[1] == 1 && matrix[3] == -1)
                type = 8;
            else
                type = 0;
        }
        boolean result = nativeRotateRegion(bitmap.nativeInstance(), type, angle);
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore cutProcessor(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 拉伸图像
     *
     * @param bitmap
     * @param rate      向下拉伸比率
     * @param critical  临界点
     * @param guassfact 高斯模糊系数
     */
    public static boolean stretchVerticle(NativeBitmap bitmap, float rate, float critical, float guassfact) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            // rate, critical and guassfact are not range-checked here. The result is whatever the
            // native stretch reports.
            result = nativeVerticleStretch(bitmap.nativeInstance(), rate, critical, guassfact);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore stretchVerticle(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 锐化图像
     *
     * @param bitmap
     * @param sharpRadius 锐化半径
     */
    public static boolean smartSharpen(NativeBitmap bitmap, float sharpRadius) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            result = nativeSmartSharpen(bitmap.nativeInstance(), sharpRadius);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore smartSharpen(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 锐化图像
     *
     * @param bitmap
     * @param sharpRadius 锐化半径
     */
    public static boolean smartSharpen(Bitmap bitmap, float sharpRadius) {
        if (bitmap == null) {
            NDebug.e(NDebug.TAG, "ERROR:ImageEditProcessor stretchVerticle,bitmap is null");
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = false;
        if (bitmap != null) {
            // The Android Bitmap object itself is handed to native code, rather than a
            // NativeBitmap handle.
            result = nativeSmartSharpen_bitmap(bitmap, sharpRadius);
        }
        long endTime = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore smartSharpen(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use"
                + (endTime - start) + " ms");
        return result;
    }

    /**
     * 将ByteBuffer数据转换为NativeBitmap
     * {@link ByteBuffer}
     *
     * @param byteBuffer
     * @param width
     * @param height
     * @param channels
     * @param rowbytes
     */
    public static NativeBitmap ByteBufferToNativeBitmap(ByteBuffer byteBuffer, int width, int height, int channels,
                                                        int rowbytes) {
        NativeBitmap nativeBitmap = null;
        // A null buffer or non-positive size yields null and creates nothing. channels and
        // rowbytes are not checked here and reach native code as given.
        if (null == byteBuffer || width <= 0 || height <= 0) return nativeBitmap;
        nativeBitmap = NativeBitmap.createBitmap();
        nativeByteBufferToNativeBitmap(byteBuffer, nativeBitmap.nativeInstance(), width, height, channels, rowbytes);
        return nativeBitmap;
    }

    /**
     * 注意字节数组占用的str大小是NativeBitmap的大小。
     *
     * @param str
     * @param width
     * @param height
     * @param channels
     * @param rowbytes
     * @return
     */
    public static NativeBitmap ByteToNativeBitmap(byte[] str, int width, int height, int channels, int rowbytes) {
        NativeBitmap nativeBitmap = null;
        if (null == str || width <= 0 || height <= 0) return nativeBitmap;
        nativeBitmap = NativeBitmap.createBitmap();
        // The native fill returns no status, so the caller receives the new bitmap without any
        // success flag.
        nativeByteToNativeBitmap(str, nativeBitmap.nativeInstance(), width, height, channels, rowbytes);
        return nativeBitmap;
    }
}

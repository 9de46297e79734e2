/*
 * Interactive foreground segmentation built around one native segmenter, whose handle is created
 * in the constructor and held in nativeImageSegment. setImage must succeed before strokes are
 * accepted: it loads the source image with optional face data and sets bInit from the native
 * return. Strokes are then added as flattened point arrays, and brush radius, undo, redo and reset
 * act on the same native instance. The static processMask and getMaskWithFocus helpers take no
 * instance handle and write into the bitmaps passed in. finalize hands the handle back to native
 * code.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

public class ImageSegment
        extends MBCCoreConfigJni {

    /**
     * Handle from nativeCreate, passed to native code by every instance method.
     */
    protected long nativeImageSegment;
    /**
     * True only while the most recent setImage got a positive native result.
     */
    private boolean bInit = false;
    private static native long nativeCreate();

    /**
     * 设置抠图原图
     * return 原图高宽比
     * 会重置抠图的所有参数，包括图像，前后景点和笔刷大小
     */
    private static native double nativeInitWithImage(long nativeInstance, long bitmap, long faceData, long interfacepoint, int x, int y, int m_width, int m_height, int yuvFormat, boolean bCapture, boolean bGrabcut);

    /**
     * 获取精细抠取的mask
     */
    private static native void nativeProcessMaskToAlpha(Bitmap bitmap);

    /**
     * 获取精细抠取带颜色mask
     */
    private static native void nativeProcessMaskToAlphaByColor(Bitmap bitmap, int color);

    /**
     * 获取精细抠取的带颜色mask(new)
     */
    private static native void nativeProcessMaskToAlpha_nBitmap(long bitmap);

    /**
     * 获取精细抠取Rgb
     */
    private static native void nativeProcessMaskToRGBA(Bitmap bitmap);

    /**
     * 处理native相关内存
     */
    private static native void finalizer(long nativeInstance);

    /**
     * 增加前景/背景笔触
     * 点x的范围是[0, newBitmap.cols]，点y的范围是[0, newBitmap.rows]
     * 这两个坐标系对应浮点数x的范围是[facedata->left, facedata->right]，
     * 浮点数y的范围是[facedata->bottom,facedata->top]
     * 带前景原图,背景原图,该函数只修改本类初始化带前景原图的前景和背景
     */
    private static native boolean nativeAddPoints(long nativeInstance, float[] newpoints, boolean fcolor, boolean bcolor, Bitmap newBitmap, Bitmap oldbitmap);

    /**
     * 设置笔触大小
     */
    private static native void nativeSetBrushRadius(long nativeInstance, int radius);

    /**
     * 撤销/回退操作,此操作只影响到前景
     */
    private static native boolean nativeUndo(long nativeInstance, Bitmap bitmap, int stepcount);

    private static native boolean nativeRedo(long nativeInstance, Bitmap bitmap, int stepcount);

    /**
     * 重置抠图
     */
    private static native void nativeReset(long nativeInstance);

    /**
     * 擦除相关功能
     */
    private static native void nativeGetMaskWithFocus(long nativeInstance, float x, float y);

    /**
     * Passes the radius straight to the instance, without the bInit check that addPoints makes;
     * undo, redo and reset do the same.
     */
    public void setBrushRadius(final int radius) {
        nativeSetBrushRadius(nativeImageSegment, radius);
    }

    /**
     * A null display bitmap returns false before any native call. The second argument reaches
     * native code as stepcount.
     */
    public boolean redo(final Bitmap bitmapShow, final int radius) {
        if (null == bitmapShow) return false;
        return nativeRedo(nativeImageSegment, bitmapShow, radius);
    }

    public boolean undo(final Bitmap bitmapShow, final int radius) {
        if (null == bitmapShow) return false;
        return nativeUndo(nativeImageSegment, bitmapShow, radius);
    }

    public void reset() {
        nativeReset(nativeImageSegment);
    }

    public boolean addPoints(ArrayList<PointF> fgraoundPoints, boolean bfraoundpoints, boolean bPartial, Bitmap newBitmap, Bitmap oldbitmap) {

        Log.e("kjh", "nativeImageSegment:" + nativeImageSegment + ",addPoints: begin,bInit = " + bInit);
        // Returns false without native work until setImage has succeeded, and also for a null
        // list.
        if (!bInit || fgraoundPoints == null) {
            return false;
        }
        // Points are flattened into interleaved x,y pairs, so n points give 2n floats. For
        // example, (3,4),(5,6) becomes [3,4,5,6].
        float[] fpoints = new float[fgraoundPoints.size() * 2];
        PointF pointF = new PointF(0, 0);
        for (int i = 0; i < fgraoundPoints.size(); i++) {
            PointF curpot = fgraoundPoints.get(i);
            // A null entry repeats the last non-null point, or (0,0) if none came before. For
            // example, [A, null, B] yields A twice, then B.
            if (curpot != null)
                pointF = curpot;
            fpoints[i * 2] = pointF.x;
            fpoints[i * 2 + 1] = pointF.y;
        }

        // bfraoundpoints is sent as fcolor and bPartial as bcolor.
        boolean rst = nativeAddPoints(nativeImageSegment, fpoints, bfraoundpoints, bPartial, newBitmap, oldbitmap);

        Log.e("kjh", "addPoints: end");
        return rst;
    }

    /**
     * 设置抠图原图
     */
    public double setImage(final NativeBitmap src, final FaceData faceData, final InterFacePoint facePoint, final int x, final int y, final int m_width, final int m_height, final int yuvFormat, final boolean bCapture, final boolean bGrabcut) {
        double rst = 0;
        if (src != null) {
            // Null faceData or facePoint are sent as handle 0. A null src skips native work and
            // leaves rst at 0.
            rst = nativeInitWithImage(nativeImageSegment, src.nativeInstance(), faceData == null ? 0 : faceData.nativeInstance(), facePoint == null ? 0 : facePoint.nativeInstance(), x, y, m_width, m_height, yuvFormat, bCapture, bGrabcut);
        }
        Log.e("kjh", "nativeImageSegment:" + nativeImageSegment + "setImage: " + rst);
        // Only a positive result, which the native declaration documents as the source's
        // height-to-width ratio, marks the segmenter ready. A failing call after a good one clears
        // readiness.
        bInit = rst > 0 ? true : false;
        return rst;
    }

    /**
     * 获得精细抠图的mask图
     *
     * @param bitmap 返回的黑底白图
     */
    public static void processMaskToAlpha(Bitmap bitmap) {
        nativeProcessMaskToAlpha(bitmap);
    }

    /**
     * 获得精细抠图的带颜色的mask图
     */
    public static void processMaskToAlphaByColor(Bitmap bitmap, int color) {
        nativeProcessMaskToAlphaByColor(bitmap, color);
    }

    /**
     * 获得精细抠图的带颜色的mask图
     */
    public static void processMaskToAlphaNativeBitmap(NativeBitmap bitmap) {
        if (null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        nativeProcessMaskToAlpha_nBitmap(bitmap.nativeInstance());
    }


    /**
     * 获得精细抠图的带原图
     *
     * @param bitmap 原图
     */
    public static void processMaskToRGBA(Bitmap bitmap) {
        nativeProcessMaskToRGBA(bitmap);
    }

    /**
     * 设置mask为blur后的样式。
     * bitmap的二值图转为灰度图后
     * moveX,moveY居中，其他地方渐变到0.
     *
     * @param bitmap
     */
    public static void getMaskWithFocus(NativeBitmap bitmap, float x, float y) {
        // A null bitmap is ignored, but no empty-size check is made here, unlike
        // processMaskToAlphaNativeBitmap.
        if (null != bitmap) nativeGetMaskWithFocus(bitmap.nativeInstance(), x, y);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The native instance is released inside try, so super.finalize in the finally block
            // still runs if the native call throws.
            finalizer(nativeImageSegment);
        } finally {
            super.finalize();
        }
        super.finalize();
    }

    //初始化这个类的nativeimagesegment
    public ImageSegment() {
        // The native segmenter is created inside a Runnable handed to the inherited
        // trySyncRunNativeMethod, and the handle is stored when it runs. Until then the field
        // holds its default of 0.
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeImageSegment = nativeCreate();
            }
        });
    }

}

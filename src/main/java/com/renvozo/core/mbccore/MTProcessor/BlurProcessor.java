/*
 * Static helpers send an image to native blur, mosaic, pen-elimination, film-focus, flare and
 * defocus routines and return the native success flag. The image is either a NativeBitmap, passed
 * as its native handle, or an Android Bitmap, passed directly. Most helpers return false on a null
 * input and log the elapsed milliseconds around the native call. The filmFocus overloads take
 * their parameters from whether faces were found, from a type preset or from an MteDict. They
 * scale a blur radius by the image's longer side relative to 1280 and pass everything to one of
 * the two ten-argument overloads. Some stackBlur variants run through trySyncRunNativeMethod and
 * pass their result out through a one-element array.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class BlurProcessor extends MBCCoreConfigJni {

    /**
     * 对一个NativeBitmap使用GaussianBlur扩展，gl
     */
    public static boolean gaussianBlurGL(NativeBitmap src, float radius) {
        // A null src returns false without logging, the same as the Bitmap overload below.
        boolean ret = false;
        if (src != null) {
            ret = nativeGaussianBlurGL(src.nativeInstance(), radius);
        }
        return ret;
    }

    /**
     * 对一个Bitmap使用GaussianBlur扩展，gl
     */
    public static boolean gaussianBlurGL(final Bitmap src, final float radius) {
        boolean ret = false;
        if (src != null) {
            ret = nativeGaussianBlurGL_bitmap(src, radius);
        }
        return ret;
    }


    /**
     * 对一个NativeBitmap使用StackBlur扩展
     */
    public static boolean stackBlur(NativeBitmap src, int radius) {
        // Passes false for isIgnoreAlphaChannel.
        return stackBlur(src, radius, false);
    }

    /**
     * 对一个NativeBitmap使用StackBlur扩展
     */
    public static boolean stackBlur(final NativeBitmap src, final int radius, boolean isIgnoreAlphaChannel) {
        boolean ret = false;
        // Only the native call is timed; a null src skips it, logs at info level and returns
        // false.
        long begin = System.currentTimeMillis();
        if (src != null) {
            ret = nativeStackBlur(src.nativeInstance(), radius, isIgnoreAlphaChannel);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        }
        return ret;
    }


    /**
     * Unlike stackBlur, this runs the native call through trySyncRunNativeMethod, so the logged
     * time also covers that wrapper.
     */
    public static boolean stackBlurOneChannel(final NativeBitmap src, final int radius) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            final boolean[] result = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {

                @Override
                public void run() {
                    // An anonymous Runnable cannot assign the local ret, so the result is passed
                    // out through a per-call array that is read after trySyncRunNativeMethod
                    // returns.
                    result[0] = nativeStackBlurOneChannel(src.nativeInstance(), radius);
                }
            });
            ret = result[0];
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        }
        return ret;
    }

    /**
     * Not written by stackBlurOneChannel, stackBlurOneChannel_bitmap or stackBlur_bitmap; each of
     * them keeps its own result per call.
     */
    private static boolean nativeStackBlur_bitmap_ret = false;

    public static boolean stackBlurOneChannel_bitmap(final Bitmap src, final int radius) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            // Uses the same per-call result array as stackBlurOneChannel, so concurrent calls do
            // not share a result.
            final boolean[] result = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {

                @Override
                public void run() {
                    result[0] = nativeStackBlurOneChannel_bitmap(src, radius);
                }
            });
            ret = result[0];
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        }
        return ret;
    }

    /**
     * 对一个Bitmap使用StackBlur扩展
     */
    public static boolean stackBlur_bitmap(final Bitmap src, final int radius) {
        // Passes false for isIgnoreAlphaChannel, the same default as the NativeBitmap overload.
        return stackBlur_bitmap(src, radius, false);
    }


    /**
     * 对一个Bitmap使用StackBlur扩展
     */
    public static boolean stackBlur_bitmap(final Bitmap src, final int radius, final boolean isIgnoreAlphaChannel) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            final boolean[] result = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {

                @Override
                public void run() {
                    result[0] = nativeStackBlur_bitmap(src, radius, isIgnoreAlphaChannel);
                }
            });
            ret = result[0];
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        }
        return ret;
    }


    /**
     * 获取stackBlur实际的radius
     *
     * @param width  图片宽度
     * @param height 图片高度
     * @param r      目标radius
     * @return 返回实际的radius
     */
    public static int getStackBlurRaiuds(int width, int height, int r) {
        // The arguments reach native unchanged, with no clamping in Java.
        return nativeGetStackBlurRadius(width, height, r);
    }


    // radiusZoomBlur
    public static boolean radiusZoomBlur(NativeBitmap src, final int radius) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            ret = nativeRadiusZoomBlur(src.nativeInstance(), radius);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore radiusZoomBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            // A null src is logged at error level here and in motionBlur and mosaicBlock, whereas
            // the stackBlur variants log it at info level.
            NDebug.e(NDebug.TAG, "effectcore radiusZoomBlur bitmap is null.");
        }
        return ret;
    }

    // motionBlur
    public static boolean motionBlur(NativeBitmap src, final float degree, final int radius) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            // The isAntiClockPositive flag is always true, so callers choose only the degree and
            // the radius.
            ret = nativeMotionBlur(src.nativeInstance(), degree, radius, true);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore motionBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "effectcore motionBlur bitmap is null.");
        }
        return ret;
    }

    /**
     * 马赛克
     *
     * @param src       : 原始图片
     * @param blockSize : 颗粒大小
     * @return 是否成功
     */
    public static boolean mosaicBlock(NativeBitmap src, final int blockSize) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (src != null) {
            ret = nativeMosaic(src.nativeInstance(), blockSize);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore mosaicBlock(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "effectcore mosaicBlock bitmap is null.");
        }
        return ret;
    }


    /**
     * 消除划过的笔迹
     *
     * @param srcAndRet 源输入 与 输出
     * @param mask      模板
     * @return 结果
     */
    public static boolean eliminatePen(NativeBitmap srcAndRet, NativeBitmap mask) {
        // Both bitmaps must be non-null; otherwise the method returns false without logging or
        // timing.
        if (srcAndRet != null && mask != null) {
            return nativeEliminatePen(srcAndRet.nativeInstance(), mask.nativeInstance());
        }
        return false;

    }

    /**
     * Only src is checked; outBitmap is passed to native as given.
     */
    public static boolean facularBlur(NativeBitmap src, Bitmap outBitmap, int r, int r2) {
        boolean ret = false;
        if (src == null) {
            NDebug.e(NDebug.TAG, "effectcore facularBlur bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        ret = nativeFacularBlur(src.nativeInstance(), outBitmap, r, r2);
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore facularBlur(" + src.getWidth() + "*" + src.getHeight() + ") use" + (end - begin) + " ms");
        return ret;
    }


    public static final int DEFAULT_MOTION_DEGREE = 0;
    public static final int DEFAULT_FLARE_VALUE = 0;

    /**
     * Presets for filmFocus(NativeBitmap, FaceData, int, boolean).
     */
    public static final int TYPE_FOCUS_NORMAL = 0;

    public static final int TYPE_FOCUS_1 = 1;

    public static boolean filmFocus(NativeBitmap originMapRet, FaceData facedata) {
        // Passes false for isOnlySupportSingleFace.
        return filmFocus(originMapRet, facedata, false);
    }

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata, boolean isOnlySupportSingleFace) {
        boolean ret = false;
        if (srcAndRet == null) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return ret;
        }
        // faceCount is only a 0/1 flag for whether any face was detected, and only the values
        // chosen below depend on it; the real count is never passed on.
        int faceCount = 1;
        if (facedata == null || facedata.getFaceCount() <= 0) {
            faceCount = 0;
        }
        // Values used when no face is present; the face branch below narrows ellipse and changes
        // innerValue and outerValue, and leaves div, heightOffset and focusBandwidth as they are.
        float ellipse = 0.28f;
        float div = 1.85f;
        float heightOffset = 0.3f;
        float focusBandwidth = 0.3f;
        float innerValue = 0.3f;
        float outerValue = 0.35f;
        int minRadiusRatio = 10;

        if (faceCount > 0) {
            ellipse = 0.1f;
            innerValue = 0.28f;
            outerValue = 0.15f;
        }
        // 模糊半径按整数取值
        int blurRadius = (int) Math.max(1.0f, minRadiusRatio * Math.max(srcAndRet.getWidth(), srcAndRet.getHeight()) / 1280f);
        // blurRadius is 10 × longer side / 1280, truncated to an int with a floor of 1. For
        // example, 1920×1080 gives 15, 640×480 gives 5, and a 100 px image gives 0.78, which is
        // raised to 1.
        ret = filmFocus(srcAndRet, facedata, ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, isOnlySupportSingleFace);
        return ret;
    }

    public static boolean filmFocus(NativeBitmap srcAndRet, float ellipse, float innerValue, float outerValue, float blurRadius) {
        if (srcAndRet == null) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return false;
        }
        // No face data is used here (handle 0). div, heightOffset and focusBandwidth are fixed at
        // 1.85, 0.3 and 0.3, and blurRadius passes through without scaling.
        return filmFocus(srcAndRet, null, ellipse, 1.85f, 0.3f, 0.3f, innerValue, outerValue, blurRadius, false);
    }

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata, int type) {
        // Passes false for isOnlySupportSingleFace.
        return filmFocus(srcAndRet, facedata, type, false);
    }

    /**
     * @param type                      滤镜类型
     * @param isOnlySupportSingleFace   是否仅仅支持单人脸
     */

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata, int type,
            boolean isOnlySupportSingleFace) {
        boolean ret = false;
        if (srcAndRet == null) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return ret;
        }
        float ellipse = 0.12f;
        float div = 1.35f;
        float heightOffset = 0.8f;
        float focusBandwidth = 0.5f;
        float innerValue = 0.25f;
        float outerValue = 0.18f;
        float minRadiusRatio = 8;
        // Any type other than TYPE_FOCUS_1 keeps the values set before the switch, which equal the
        // TYPE_FOCUS_NORMAL preset; the fall-through into default reassigns nothing.
        switch (type) {
            case TYPE_FOCUS_1:
                ellipse = 0.14f;
                div = 1.35f;
                heightOffset = 0.8f;
                focusBandwidth = 0.5f;
                innerValue = 0.28f;
                outerValue = 0.15f;
                minRadiusRatio = 11;
                break;
            case TYPE_FOCUS_NORMAL:
                ellipse = 0.12f;
                div = 1.35f;
                heightOffset = 0.8f;
                focusBandwidth = 0.5f;
                innerValue = 0.25f;
                outerValue = 0.18f;
                minRadiusRatio = 8;
            default:
                break;
        }
        // Unlike the face-count overload, this radius stays fractional. At 1920 px,
        // TYPE_FOCUS_NORMAL (ratio 8) gives 12.0 and TYPE_FOCUS_1 (ratio 11) gives 16.5; the floor
        // is 1.0.
        float blurRadius = Math.max(1.0f, minRadiusRatio * Math.max(srcAndRet.getWidth(), srcAndRet.getHeight()) / 1280f);
        ret = filmFocus(srcAndRet, facedata, ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, isOnlySupportSingleFace);
        return ret;
    }

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata,
            MteDict filterDict,
            float radiusRatio) {
        boolean ret = false;
        // Only a null dictionary is rejected early; srcAndRet is read for its size before any null
        // check.
        if (filterDict == null) {
            return ret;
        }
        float ellipse = filterDict.floatValueForKey("ellipse");
        float ellipseHeight = filterDict.floatValueForKey("ellipseHeight");
        float div = filterDict.floatValueForKey("div");
        float heightOffset = filterDict.floatValueForKey("heightOffset");
        float innerValue = filterDict.floatValueForKey("innerValue");
        float outerValue = filterDict.floatValueForKey("outerValue");
        boolean isOnlySupportSingleFace = filterDict.booleanValueForKey("isOnlySupportSingleFace");
        // radiusRatio scales in the same way as the presets; for example, a ratio of 10 on a
        // 2560×1440 image gives 20.0.
        float blurRadius = Math.max(1.0f, radiusRatio * Math.max(srcAndRet.getWidth(), srcAndRet.getHeight()) / 1280f);
        ret = BlurProcessor.filmFocus(srcAndRet, facedata, ellipse, ellipseHeight, div,
                heightOffset, innerValue, outerValue, blurRadius,
                isOnlySupportSingleFace);
        return ret;

    }

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius) {
        // Passes false for isOnlySupportSingleFace.
        return filmFocus(srcAndRet, facedata, ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, false);
    }

    /**
     * @param isOnlySupportSingleFace 是否支持单人脸.
     */

    public static boolean filmFocus(NativeBitmap srcAndRet, FaceData facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius, boolean isOnlySupportSingleFace) {
        boolean ret = false;
        long begin = System.currentTimeMillis();
        if (srcAndRet != null) {
            // Null face data reaches native as handle 0.
            ret = nativeFilmFocus(srcAndRet.nativeInstance(), (facedata == null) ? 0 : facedata.nativeInstance(), ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, isOnlySupportSingleFace);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore filmFocus(" + srcAndRet.getWidth() + "*" + srcAndRet.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        }
        return ret;
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData facedata) {
        return filmFocus(bitmap, facedata, false);
    }

    /**
     * Mirrors the NativeBitmap face-count overload with the same defaults and face-dependent
     * values; the face branch below also reassigns div, heightOffset and focusBandwidth to their
     * existing values.
     */
    public static boolean filmFocus(Bitmap bitmap, FaceData facedata, boolean isOnlySupportSingleFace) {
        boolean ret = false;
        if (bitmap == null) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
            return ret;
        }
        int faceCount = 1;
        if (facedata == null || facedata.getFaceCount() <= 0) {
            faceCount = 0;
        }
        float ellipse = 0.28f;
        float div = 1.85f;
        float heightOffset = 0.3f;
        float focusBandwidth = 0.3f;
        float innerValue = 0.3f;
        float outerValue = 0.35f;
        int minRadiusRatio = 10;

        if (faceCount > 0) {
            ellipse = 0.1f;
            div = 1.85f;
            heightOffset = 0.3f;
            focusBandwidth = 0.3f;
            innerValue = 0.28f;
            outerValue = 0.15f;
        }
        // The radius is truncated to an int before it widens back to the float parameter; for
        // example, a 1000 px image gives 7.8, which is passed as 7.0.
        ret = filmFocus(bitmap, facedata,
                ellipse,
                div,
                heightOffset,
                focusBandwidth,
                innerValue,
                outerValue,
                (int) Math.max(1.0f, minRadiusRatio * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280f),
                isOnlySupportSingleFace);
        return ret;
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData facedata, MteDict filterDict, float radiusRatio) {
        boolean ret = false;
        // As in the NativeBitmap dictionary overload, only a null dictionary is rejected before
        // bitmap is measured.
        if (filterDict == null) {
            return ret;
        }
        float ellipse = filterDict.floatValueForKey("ellipse");
        float ellipseHeight = filterDict.floatValueForKey("ellipseHeight");
        float div = filterDict.floatValueForKey("div");
        float heightOffset = filterDict.floatValueForKey("heightOffset");
        float innerValue = filterDict.floatValueForKey("innerValue");
        float outerValue = filterDict.floatValueForKey("outerValue");
        boolean isOnlySupportSingleFace = filterDict.booleanValueForKey("isOnlySupportSingleFace");
        float blurRadius = Math.max(1.0f, radiusRatio * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1280f);
        ret = filmFocus(bitmap, facedata,
                ellipse,
                ellipseHeight,
                div,
                heightOffset,
                innerValue,
                outerValue, blurRadius, isOnlySupportSingleFace);
        return ret;
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius) {
        // Passes false for isOnlySupportSingleFace.
        return filmFocus(bitmap, facedata,
                ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, false);
    }

    public static boolean filmFocus(Bitmap bitmap, FaceData facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius, boolean isOnlySupportSingleFace) {
        boolean ret = false;
        long begin = System.currentTimeMillis();

        if (bitmap != null) {
            // Null face data reaches native as handle 0.
            ret = nativeFilmFocus_bitmap(bitmap, (facedata == null) ? 0 : facedata.nativeInstance(), ellipse, div, heightOffset, focusBandwidth, innerValue, outerValue, blurRadius, isOnlySupportSingleFace);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore filmFocus(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (end - begin) + " ms");
        } else {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        }
        return ret;
    }

    /**
     * 光斑模糊，与filmFocus使用不同的光斑虚化算法，但没有结合人脸检测。
     *
     * @param original       : 原始输入图片
     * @param blureRet       : 经过模糊处理后图片
     * @param brightenVector : 光斑亮度
     * @param size           : 光斑大小
     * @param minRadius      : 最小半径
     */
    public static boolean flareBlurOptim(NativeBitmap original, final Bitmap blureRet, final float brightenVector, final float size, final int minRadius) {
        boolean ret = false;
        // Only original is checked; blureRet goes to native as given.
        if (original == null) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
            return ret;
        }
        long begin = System.currentTimeMillis();
        ret = nativeFlareBlurOptim(original.nativeInstance(), blureRet, brightenVector, size, minRadius);
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore flareBlurOptim(" + original.getWidth() + "*" + original.getHeight() + ") use" + (end - begin) + " ms");
        return ret;
    }

    public static boolean flareBlur(NativeBitmap originalABGR, Bitmap blureRet) {
        // Uses ellipse 0 and brighter 0; the trace in the four-argument overload shows both window
        // sizes becoming 1.
        return flareBlur(originalABGR, blureRet, 0f);
    }

    public static boolean flareBlur(NativeBitmap originalABGR, Bitmap blureRet, float ellipse) {
        return flareBlur(originalABGR, blureRet, ellipse, 0f);
    }

    /**
     * 光斑模糊
     *
     * @param originalABGR : 原始输入图片
     * @param blureRet     : 经过模糊处理后图片
     * @param ellipse      : 光斑大小调节范围 [0,100]
     * @param brighter     : 光斑亮度
     */
    public static boolean flareBlur(NativeBitmap originalABGR, Bitmap blureRet, float ellipse, float brighter) {
        boolean ret = false;
        if (originalABGR == null) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
            return ret;
        }
        // border is 13 × (longer side / 480), with the factor clamped to [1, 2.8461537], truncated
        // and capped at 37. For example, 480 px or less gives 13, and 960 px gives 26.
        int border = Math.min((int) (Math.min(Math.max(Math.max(originalABGR.getWidth(), originalABGR.getHeight()) / 480f, 1.0f), 2.8461537f) * 13f), 37);
        //ellipse 范围[0, 100]
        ellipse = (int) Math.max(0, Math.min(ellipse, 100));
        // Example: border 26 and ellipse 50 give r1 = 13. offset is max(1, 13 − 5.0) = 8, so
        // out_wh becomes 7 and in_wh stays 13.
        int r1 = (int) (border * ellipse / 100);
        int offset = (int) (Math.max(1, r1 - ellipse / 10));
        // Even sizes are lowered by one so that both window sizes are odd, and any size of 0 or
        // less becomes 1. For example, ellipse 0 gives r1 = 0, which is lowered to −1 and then
        // raised to 1.
        int out_wh = offset % 2 == 0 ? (offset - 1) : offset;
        out_wh = (out_wh <= 0 ? 1 : out_wh);
        int in_wh = r1 % 2 == 0 ? (r1 - 1) : r1;
        in_wh = (in_wh <= 0 ? 1 : in_wh);
        long begin = System.currentTimeMillis();
        ret = nativeFlareBlur(originalABGR.nativeInstance(), blureRet, out_wh, in_wh, brighter);
        long end = System.currentTimeMillis();
        NDebug.i(NDebug.TAG, "effectcore flareBlur(" + originalABGR.getWidth() + "*" + originalABGR.getHeight() + ") use" + (end - begin) + " ms");
        return ret;
    }


    public static boolean defocus(NativeBitmap originalMap, FaceData facedata, NativeBitmap ret, String themePath, String smudgeMaskPath, float themeValue, boolean isOnlySupportSingleFace) {
        // Uses 5 for skActorRadius.
        return defocus(originalMap, facedata, ret, themePath, smudgeMaskPath, themeValue, 5, isOnlySupportSingleFace);
    }

    /**
     * 隐私遮盖功能
     *
     * @param originalMap    原始输入图片
     * @param themePath      要隐私保护的主题图片路径
     * @param smudgeMaskPath 类似涂抹路径保护的信息
     * @param themeValue     主题alpha(0-1)
     * @param skActorRadius  涂抹路径保护的半径
     */
    public static boolean defocus(NativeBitmap originalMap, FaceData facedata, NativeBitmap ret, String themePath, String smudgeMaskPath, float themeValue, int skActorRadius, boolean isOnlySupportSingleFace) {
        boolean result = false;
        // All five references must be non-null; otherwise the method returns false without calling
        // native or logging.
        if (originalMap != null && themePath != null && smudgeMaskPath != null && ret != null && facedata != null) {
            result = nativeDefocus(originalMap.nativeInstance(), facedata.nativeInstance(), ret.nativeInstance(), themePath, smudgeMaskPath, themeValue, skActorRadius, isOnlySupportSingleFace);
        }
        return result;
    }

    /**
     * Each native method takes either a NativeBitmap's handle as a long or an Android Bitmap
     * object directly, as named by the _bitmap suffix or by a Bitmap parameter.
     */
    private static native boolean nativeStackBlurOneChannel(long inStance, int radius);

    private static native boolean nativeStackBlur_bitmap(Bitmap bitmap, final int radius, final boolean isIgnoreAlphaChannel);

    private static native boolean nativeStackBlurOneChannel_bitmap(Bitmap bitmap, final int radius);

    private static native boolean nativeStackBlur(long inStance, int radius, boolean isIgnoreAlphaChannel);

    private static native int nativeGetStackBlurRadius(int width, int height, int radius);

    private static native boolean nativeRadiusZoomBlur(long inStance, int radius);

    private static native boolean nativeMotionBlur(long inStance, float nDegree, int nRadius, boolean isAntiClockPositive);

    private static native boolean nativeMosaic(long inStance, int nSize);

    private static native boolean nativeFacularBlur(long inStance, Bitmap outBitmap, int r, int r2);

    private static native boolean nativeFlareBlur(long inStance, Bitmap blurret, int out_wh, int in_wh, float brightenVector);

    /**
     * The facedata argument is a FaceData native handle, or 0 when there is no face data.
     */
    private static native boolean nativeFilmFocus(long inStance, long facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius, boolean isOnlySupportSingleFace);

    private static native boolean nativeFilmFocus_bitmap(Bitmap bitmapInstance, long facedata, float ellipse, float div, float heightOffset, float focusBandwidth, float innerValue, float outerValue, float blurRadius, boolean isOnlySupportSingleFace);

    private static native boolean nativeEliminatePen(long inStance, long ret);

    private static native boolean nativeFlareBlurOptim(long inStance, Bitmap bitmap, float high, float minRadius, int type);

    private static native boolean nativeDefocus(long inStance, long facedata, long privacyBitmap, String themePath, String smudgeMaskPath, float themeValue, int skActorRadius, boolean isOnlySupportSingleFace);

    private static native boolean nativeGaussianBlurGL(long inStance, float radius);

    private static native boolean nativeGaussianBlurGL_bitmap(Bitmap src, float radius);

}

/*
 * Provides static entry points to native blur effects: stack blur, GL Gaussian blur, mosaic, film
 * focus, motion blur, flare blur and radius zoom blur. Each effect edits the given image in place
 * and returns the native success flag. Most methods return false when the image is null, time the
 * native call and log its duration. The many filmFocus overloads only choose parameters, from
 * fixed presets, face count, a mode constant or an MteDict, and funnel into the two ten-argument
 * overloads that call native code. The Bitmap stack blur and both one-channel blurs run their
 * native call inside trySyncRunNativeMethod, inherited from NativeBaseClass, and carry the result
 * out through a one-element array.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.parse.MteDict;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 模糊效果类
 * <p>
 * 高斯模糊
 * 柔焦
 * 动感模糊
 * 球形模糊
 */
public class BlurProcessor extends NativeBaseClass {
    /**
     * Mode values for filmFocus(NativeBitmap, FaceData, int, boolean); only TYPE_FOCUS_1 has its
     * own case, so any other int gets the normal preset.
     */
    public static final int TYPE_FOCUS_NORMAL = 0;
    public static final int TYPE_FOCUS_1 = 1;
    public static final int DEFAULT_MOTION_DEGREE = 0;
    /**
     * Used by flareBlur as the default for both radiusPercent and yOffsetPercent; a radiusPercent
     * of 0 makes both computed radii end at 1.
     */
    public static final int DEFAULT_FLARE_VALUE = 0;

    /**
     * Not read by the trySyncRunNativeMethod wrappers; each one carries the native result out of
     * its Runnable in a local array.
     */
    private static boolean stackBlurResult = false;

    /**
     * Native declarations come in pairs: the long form takes a NativeBitmap handle, the _bitmap
     * form takes an Android Bitmap, and both modify the image in place.
     */
    private static native boolean nativeStackBlur(long instance, int radius, boolean isIgnoreAlphaChannel);
    private static native boolean nativeStackBlur_bitmap(Bitmap bitmap, int radius, boolean isIgnoreAlphaChannel);
    private static native boolean nativeStackBlurOneChannel(long instance, int radius);
    private static native boolean nativeStackBlurOneChannel_bitmap(Bitmap bitmap, int radius);

    /**
     * ptrFace receives 0 when the caller supplied no FaceData.
     */
    private static native boolean nativeFilmFocus(long instance, long ptrFace, float ellipse, float ellipseHeight, float div, float heightOffset, float innerValue, float outerValue, float r, boolean onlySupportSingleFace);
    private static native boolean nativeFilmFocus_bitmap(Bitmap bitmap, long ptrFace, float ellipse, float ellipseHeight, float div, float heightOffset, float innerValue, float outerValue, float r, boolean onlySupportSingleFace);
    private static native boolean nativeFacularBlur(long instance, Bitmap blurBmp, int radius, int amp);
    private static native boolean nativeFlareBlur(long instance, Bitmap blurBmp, int radius, int amp, float yOffsetPercent);
    private static native boolean nativeFlareBlurOptim(long instance, Bitmap blurBmp, float radius, float amp, int inverse);
    private static native boolean nativeRadiusZoomBlur(long instance, int length);

    private static native boolean nativeGaussianBlurGL(long inst, float radius);
    private static native boolean nativeGaussianBlurGL_bitmap(Bitmap bitmap, float radius);

    private static native boolean nativeMosaic(long inst, int size);
    private static native boolean nativeMotionBlur(long inst, float degree, int length, boolean angleSame);

    /**
     * Computes a radius from a blur rate and image dimensions only; no image is passed.
     */
    private static native int nativeGetStackBlurRadius( int blurRate, int imageWidth, int imageHeight);

    /**
     * 高斯模糊
     *
     * @param bitmap 输入图片以及结果
     * @param radius 模糊半径
     * @return 是否运行成功
     */
    public static boolean gaussianBlurGL(Bitmap bitmap, float radius) {
        boolean rst = false;
        // A null bitmap skips native code and returns false without logging, unlike most other
        // methods here.
        if (null != bitmap) {
            rst = nativeGaussianBlurGL_bitmap(bitmap, radius);
        }
        return rst;
    }

    /**
     * 高斯模糊
     *
     * @param bitmap 输入图片以及结果
     * @param radius 模糊半径
     * @return 是否运行成功
     */
    public static boolean gaussianBlurGL(NativeBitmap bitmap, float radius) {
        boolean rst = false;
        if (null != bitmap) {
            // Same as the Bitmap form, but native code receives the NativeBitmap handle.
            rst = nativeGaussianBlurGL(bitmap.nativeInstance(), radius);
        }
        return rst;
    }

    /**
     * 马赛克块
     *
     * @param bitmapSrc 输入图片以及结果
     * @param size      块大小
     * @return 是否运行成功
     */
    public static boolean mosaicBlock(NativeBitmap bitmapSrc, int size) {
        boolean rst = false;
        if (null == bitmapSrc) {
            NDebug.e(NDebug.TAG, "effectcore mosaicBlock bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // size is forwarded unchecked; the timing log below is written only when the native
            // call was made.
            rst = nativeMosaic(bitmapSrc.nativeInstance(), size);
            NDebug.i(NDebug.TAG, "effectcore mosaicBlock(" + bitmapSrc.getWidth() + "*" + bitmapSrc.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 柔焦
     *
     * @param bmp                   输入图片以及结果
     * @param faceData              人脸检测的结果数据，可为null
     * @param e                     椭圆大小比例
     * @param ellipseHeight         椭圆高度比例
     * @param div                   羽化腐蚀膨胀参数
     * @param heightoffset          矩形框y轴偏移,按图片高度比例
     * @param innerValue            模糊椭圆内部半径
     * @param outerValue            模糊椭圆外部半径
     * @param r                     背景虚化的模糊半径
     * @param onlySupportSingleFace 是否只支持单人脸
     * @return 是否运行成功
     */
    public static boolean filmFocus(Bitmap bmp, FaceData faceData, float e, float ellipseHeight, float div, float heightoffset, float innerValue, float outerValue, float r, boolean onlySupportSingleFace) {
        boolean rst = false;
        if (null == bmp) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            long time = System.currentTimeMillis();
            // A null faceData becomes handle 0, so native code runs without face positions.
            rst = nativeFilmFocus_bitmap(bmp, null != faceData ? faceData.nativeInstance() : 0, e, ellipseHeight, div, heightoffset, innerValue, outerValue, r, onlySupportSingleFace);
            NDebug.i(NDebug.TAG, "effectcore filmFocus(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + (System.currentTimeMillis() - time) + " ms");
        }
        return rst;
    }

    public static boolean filmFocus(Bitmap bmp, FaceData faceData, boolean onlySupportSingleFace) {
        // innerValue and outerValue are declared outside the null check because the no-face branch
        // below overrides them.
        float innerValue = 0.28f;
        float outerValue = 0.15f;
        boolean rst = false;

        if (null == bmp) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            float e = 0.1f;
            float ellipseHeight = 1.85f;
            float div = 0.3f;
            float heightoffset = 0.3f;
            int radiusBase = 10;

            // The radius scales with the longer side at 10 px per 1280 px and is truncated to int
            // with a floor of 1. For example, 2560x1920 gives 2560*10/1280 = 20, and 100x80 gives
            // 0.78, which becomes 1.
            int radiusCur = (int) Math.max(1, (Math.max(bmp.getWidth(), bmp.getHeight()) * radiusBase / 1280f));
            // The empty branch keeps the face preset (e 0.1, inner 0.28, outer 0.15). With null or
            // zero faces, the ellipse and both values are raised to 0.28, 0.3 and 0.35.
            if (null != faceData && 0 < faceData.getFaceCount()) {
            } else {
                e = 0.28f;
                innerValue = 0.3f;
                outerValue = 0.35f; // 加强背后虚化
            }

            // The int radiusCur widens to the float r parameter of the ten-argument Bitmap
            // overload.
            rst = filmFocus(bmp, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, radiusCur, onlySupportSingleFace);
        }
        return rst;
    }

    public static boolean filmFocus(Bitmap bmp, FaceData faceData) {
        // Defaults onlySupportSingleFace to false.
        return filmFocus(bmp, faceData, false);
    }

    /**
     * 柔焦，只支持多人脸
     *
     * @param bmp           输入图片以及结果
     * @param faceData      人脸检测的结果数据
     * @param e             椭圆大小比例
     * @param ellipseHeight 椭圆高度比例
     * @param div           羽化腐蚀膨胀参数
     * @param heightoffset  矩形框y轴偏移,按图片高度比例
     * @param innerValue    模糊椭圆内部半径
     * @param outerValue    模糊椭圆外部半径
     * @param r             背景虚化的模糊半径
     * @return 是否运行成功
     */
    public static boolean filmFocus(Bitmap bmp, FaceData faceData, float e, float ellipseHeight, float div, float heightoffset, float innerValue, float outerValue, float r) {
        // Forwards with onlySupportSingleFace false.
        return filmFocus(bmp, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, r, false);
    }

    /**
     * 柔焦，只支持多人脸
     *
     * @param nativeBitmap  输入nativeBitmap
     * @param faceData      人脸检测的结果数据
     * @param e             椭圆大小比例
     * @param ellipseHeight 椭圆高度比例
     * @param div           羽化腐蚀膨胀参数
     * @param heightoffset  矩形框y轴偏移,按图片高度比例
     * @param innerValue    模糊椭圆内部半径
     * @param outerValue    模糊椭圆外部半径
     * @param r             背景虚化的模糊半径
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, float e, float ellipseHeight, float div, float heightoffset, float innerValue, float outerValue, float r) {
        // Forwards to the ten-argument NativeBitmap overload with onlySupportSingleFace false.
        return filmFocus(nativeBitmap, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, r, false);
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap          输入NativeBitmap以及结果
     * @param faceData              人脸检测的结果数据，可为null
     * @param e                     椭圆大小比例
     * @param ellipseHeight         椭圆高度比例
     * @param div                   羽化腐蚀膨胀参数
     * @param heightoffset          矩形框y轴偏移,按图片高度比例
     * @param innerValue            模糊椭圆内部半径
     * @param outerValue            模糊椭圆外部半径
     * @param r                     背景虚化的模糊半径
     * @param onlySupportSingleFace 是否只支持单人脸
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, float e, float ellipseHeight, float div, float heightoffset, float innerValue, float outerValue, float r, boolean onlySupportSingleFace) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            long time = System.currentTimeMillis();
            // Terminal NativeBitmap overload; every NativeBitmap filmFocus path ends here.
            rst = nativeFilmFocus(nativeBitmap.nativeInstance(), null != faceData ? faceData.nativeInstance() : 0, e, ellipseHeight, div, heightoffset, innerValue, outerValue, r, onlySupportSingleFace);
            NDebug.i(NDebug.TAG, "effectcore filmFocus(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - time) + " ms");
        }
        return rst;
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap 输入图片以及结果
     * @param filteMode    TYPE_FOCUS_NORMAL TYPE_FOCUS_1
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, int filteMode) {
        // Defaults onlySupportSingleFace to false.
        return filmFocus(nativeBitmap, faceData, filteMode, false);
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap          输入图片以及结果
     * @param mode                  TYPE_FOCUS_NORMAL TYPE_FOCUS_1
     * @param onlySupportSingleFace 是否只支持单人脸
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, int mode, boolean onlySupportSingleFace) {
        boolean result = false;
        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            // Normal preset; TYPE_FOCUS_1 raises innerValue to 0.28, e to 0.14 and radius base to
            // 11, and lowers outerValue to 0.15, while div and heightoffset stay the same.
            float innerValue = 0.25f;//内圈半径
            float outerValue = 0.18f;//外圈半径
            float e = 0.12f;
            float div = 0.8f;
            float heightoffset = 0.5f;
            float radius = 8;
            switch (mode) {
                case TYPE_FOCUS_1:
                    innerValue = 0.28f;
                    outerValue = 0.15f;
                    e = 0.14f;
                    div = 0.8f;
                    heightoffset = 0.5f;
                    radius = 11;
                    break;
                default:
                    break;
            }
            // Here the radius stays a float and is not truncated. For example, TYPE_FOCUS_1 on a
            // 1920-px longest side gives 1920*11/1280 = 16.5; an image whose longest side is under
            // 1280/8 = 160 px gets 1 in the normal mode.
            radius = Math.max(1, (Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight()) * radius / 1280f));

            // This preset path fixes ellipseHeight at 1.35, while the face-count presets use 1.85.
            result = filmFocus(nativeBitmap, faceData, e, 1.35f, div, heightoffset, innerValue, outerValue, radius, onlySupportSingleFace);
        }
        return result;
    }

    public static boolean filmFocus(NativeBitmap nativeBitmap, float e, float innerValue, float outerValue, float r) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            // Runs without face data, using the fixed preset ellipseHeight 1.85, div 0.3 and
            // heightoffset 0.3 with the caller's ellipse, inner, outer and radius values.
            rst = filmFocus(nativeBitmap, null, e, 1.850f, 0.3f, 0.3f, innerValue, outerValue, r, false);
        }
        return rst;
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap 输入图片以及结果
     * @param faceData     人脸检测的结果数据
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData) {
        // Defaults onlySupportSingleFace to false.
        return filmFocus(nativeBitmap, faceData, false);
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap          输入图片以及结果
     * @param faceData              人脸检测的结果数据
     * @param onlySupportSingleFace 是否只支持单人脸
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, boolean onlySupportSingleFace) {
        float innerValue = 0.28f;
        float outerValue = 0.15f;
        boolean rst = false;

        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore filmFocus bitmap is null.");
        } else {
            float e = 0.1f;
            float ellipseHeight = 1.85f;
            float div = 0.3f;
            float heightoffset = 0.3f;
            int radiusBase = 10;

            // Same sizing as the Bitmap overload: a 2560-px longest side gives radius 20, and
            // anything under 128 px gives 1.
            int radiusCur = (int) Math.max(1, (Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight()) * radiusBase / 1280f));
            // With at least one face the face preset stands; with null or zero faces, the no-face
            // values replace it.
            if (null != faceData && 0 < faceData.getFaceCount()) {
            } else {
                e = 0.28f;
                innerValue = 0.3f;
                outerValue = 0.35f; // 加强背后虚化
            }

            rst = filmFocus(nativeBitmap, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, radiusCur, onlySupportSingleFace);
        }
        return rst;
    }

    /**
     * 柔焦
     *
     * @param bitmap     输入图片以及结果
     * @param faceData   人脸检测的结果数据
     * @param mteDict    柔焦结果需要的传入参数表
     * @param resultSize 用于确定模糊半径
     * @return 是否运行成功
     */
    public static boolean filmFocus(Bitmap bitmap, FaceData faceData, MteDict mteDict, float resultSize) {
        boolean result = false;
        // A null dictionary returns false without logging or touching the image.
        if (null == mteDict) {

        } else {
            // The dictionary keys map one-to-one onto the ten-argument filmFocus parameters.
            float e = mteDict.floatValueForKey("ellipse");
            float ellipseHeight = mteDict.floatValueForKey("ellipseHeight");
            float div = mteDict.floatValueForKey("div");
            float heightoffset = mteDict.floatValueForKey("heightOffset");
            float innerValue = mteDict.floatValueForKey("innerValue");
            float outerValue = mteDict.floatValueForKey("outerValue");
            boolean isOnlySupportSingleFace = mteDict.booleanValueForKey("isOnlySupportSingleFace");
            // resultSize takes the place of the fixed radius base. For example, resultSize 10 on a
            // 2560x1440 bitmap gives 2560*10/1280 = 20, with a floor of 1. The bitmap is read here
            // before any null check.
            float radius = Math.max(1, (Math.max(bitmap.getWidth(), bitmap.getHeight()) * resultSize / 1280.0f));
            result = filmFocus(bitmap, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, radius, isOnlySupportSingleFace);
        }
        return result;
    }

    /**
     * 柔焦
     *
     * @param nativeBitmap 输入图片以及结果
     * @param faceData     人脸检测的结果数据
     * @param mteDict      柔焦结果需要的传入参数表
     * @param resultSize   用于确定模糊半径
     * @return 是否运行成功
     */
    public static boolean filmFocus(NativeBitmap nativeBitmap, FaceData faceData, MteDict mteDict, float resultSize) {
        boolean result = false;
        if (null == mteDict) {

        } else {
            float e = mteDict.floatValueForKey("ellipse");
            float ellipseHeight = mteDict.floatValueForKey("ellipseHeight");
            float div = mteDict.floatValueForKey("div");
            float heightoffset = mteDict.floatValueForKey("heightOffset");
            float innerValue = mteDict.floatValueForKey("innerValue");
            float outerValue = mteDict.floatValueForKey("outerValue");
            boolean isOnlySupportSingleFace = mteDict.booleanValueForKey("isOnlySupportSingleFace");
            // Same radius rule as the Bitmap form; the float result is not truncated, so 1000 px
            // with resultSize 8 gives 6.25.
            float radius = Math.max(1, (Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight()) * resultSize / 1280.0f));
            result = filmFocus(nativeBitmap, faceData, e, ellipseHeight, div, heightoffset, innerValue, outerValue, radius, isOnlySupportSingleFace);
        }
        return result;
    }

    /**
     * 动感模糊
     *
     * @param bmp     输入输出NativeBitmap
     * @param degrees 动感方向角度
     * @param length  动感强度
     * @return 是否运行成功
     */
    public static boolean motionBlur(NativeBitmap bmp, float degrees, int length) {
        boolean rst = false;
        if (null == bmp) {
            NDebug.e(NDebug.TAG, "effectcore motionBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // The final native argument, angleSame, is always true from this wrapper.
            rst = nativeMotionBlur(bmp.nativeInstance(), degrees, length, true);
            NDebug.i(NDebug.TAG, "effectcore motionBlur(" + bmp.getWidth() + "*" + bmp.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 对nativeBitmap进行模糊处理，设置模糊半径
     *
     * @param nativeBitmap 结果直接作用到输入nativeBitmap上
     * @param radius       模糊半径
     */
    public static boolean stackBlur(NativeBitmap nativeBitmap, int radius) {
        // Defaults isIgnoreAlphaChannel to false, so the alpha channel is blurred along with RGB.
        return stackBlur(nativeBitmap, radius, false);
    }

    /**
     * 对nativeBitmap进行模糊处理，设置模糊半径
     *
     * @param nativeBitmap         结果直接作用到输入nativeBitmap上
     * @param radius               模糊半径
     * @param isIgnoreAlphaChannel true - 模糊rgb时不修改alpha通道， false - 模糊rgb时同时也修改alpha通道
     */
    public static boolean stackBlur(NativeBitmap nativeBitmap, int radius, boolean isIgnoreAlphaChannel) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // The NativeBitmap stack blur calls native code directly rather than through
            // trySyncRunNativeMethod.
            rst = nativeStackBlur(nativeBitmap.nativeInstance(), radius, isIgnoreAlphaChannel);
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 对nativeBitmap的单通道进行模糊处理，设置模糊半径
     *
     * @param nativeBitmap 结果直接作用到输入nativeBitmap上
     * @param radius       模糊半径
     */
    public static boolean stackBlurOneChannel(NativeBitmap nativeBitmap, int radius) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // The Runnable cannot assign the local rst, so the outcome is passed back through the
            // local array blurResult. It is read once trySyncRunNativeMethod returns.
            final boolean[] blurResult = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {
                @Override
                public void run() {
                    // nativeBitmap and radius are captured by the anonymous Runnable, which Java
                    // allows because neither is reassigned.
                    blurResult[0] = BlurProcessor.nativeStackBlurOneChannel(nativeBitmap.nativeInstance(), radius);
                }
            });
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
            // If the Runnable never ran, blurResult[0] keeps its default false, so the method
            // reports failure.
            rst = blurResult[0];
        }
        return rst;
    }

    /**
     * 对bitmap的单通道进行模糊处理，设置模糊半径
     *
     * @param bitmap 结果直接作用到输入bitmap上
     * @param radius 模糊半径
     */
    public static boolean stackBlurOneChannel_bitmap(Bitmap bitmap, int radius) {
        boolean rst = false;
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            final boolean[] blurResult = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {
                @Override
                public void run() {
                    // Same pattern as the NativeBitmap one-channel blur, passing the Bitmap object
                    // instead of a handle.
                    blurResult[0] = BlurProcessor.nativeStackBlurOneChannel_bitmap(bitmap, radius);
                }
            });
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
            // Stays false when the Runnable was not run.
            rst = blurResult[0];
        }
        return rst;
    }

    /**
     * 对bitmap进行模糊处理，设置模糊半径
     *
     * @param bitmap 结果直接作用到输入bitmap上
     * @param radius 模糊半径
     */
    public static boolean stackBlur_bitmap(Bitmap bitmap, final int radius) {
        // Defaults isIgnoreAlphaChannel to false.
        return stackBlur_bitmap(bitmap, radius, false);
    }

    /**
     * 对bitmap进行模糊处理，设置模糊半径
     *
     * @param bitmap               结果直接作用到输入bitmap上
     * @param radius               模糊半径
     * @param isIgnoreAlphaChannel true - 模糊rgb时不修改alpha通道， false - 模糊rgb时同时也修改alpha通道
     */
    public static boolean stackBlur_bitmap(Bitmap bitmap, final int radius, final boolean isIgnoreAlphaChannel) {
        boolean rst = false;
        if (null == bitmap) {
            NDebug.i(NDebug.TAG, "effectcore stackBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            final boolean[] blurResult = new boolean[1];
            trySyncRunNativeMethod(new Runnable() {
                @Override
                public void run() {
                    // Both radius and isIgnoreAlphaChannel are final so the Runnable can capture
                    // them.
                    blurResult[0] = BlurProcessor.nativeStackBlur_bitmap(bitmap, radius, isIgnoreAlphaChannel);
                }
            });
            NDebug.i(NDebug.TAG, "effectcore stackBlur(" + bitmap.getWidth() + "*" + bitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
            // Stays false when the Runnable was not run.
            rst = blurResult[0];
        }
        return rst;
    }

    public static boolean facularBlur(NativeBitmap nativeBitmap, Bitmap outInputBitmap, int aperture, int amplitude) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.e(NDebug.TAG, "effectcore facularBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // Only nativeBitmap is null-checked; outInputBitmap goes to the native blurBmp
            // argument as given.
            rst = nativeFacularBlur(nativeBitmap.nativeInstance(), outInputBitmap, aperture, amplitude);
            NDebug.i(NDebug.TAG, "effectcore facularBlur(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 耀光(星光)
     *
     * @param nativeBitmap   输入输出NativeBitmap
     * @param outInputBitmap
     * @return 是否运行成功
     */
    public static boolean flareBlur(NativeBitmap nativeBitmap, Bitmap outInputBitmap) {
        // With radiusPercent 0 the computed radii both become 1, and yOffsetPercent is also 0.
        return flareBlur(nativeBitmap, outInputBitmap, DEFAULT_FLARE_VALUE);
    }

    /**
     * 耀光(星光)
     *
     * @param nativeBitmap   输入输出NativeBitmap
     * @param outInputBitmap
     * @param radiusPercent  模糊半径比例, 范围0~100
     * @return 是否运行成功
     */
    public static boolean flareBlur(NativeBitmap nativeBitmap, Bitmap outInputBitmap, float radiusPercent) {
        // Defaults yOffsetPercent to DEFAULT_FLARE_VALUE.
        return flareBlur(nativeBitmap, outInputBitmap, radiusPercent, DEFAULT_FLARE_VALUE);
    }

    /**
     * 耀光(星光)
     *
     * @param nativeBitmap   输入输出NativeBitmap
     * @param outInputBitmap
     * @param radiusPercent  模糊半径比例, 范围0~100
     * @param yOffsetPercent y轴偏移比例
     * @return 是否运行成功
     */
    public static boolean flareBlur(NativeBitmap nativeBitmap, Bitmap outInputBitmap, float radiusPercent, float yOffsetPercent) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
        } else {
            int maxPixels = Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight());
            // The longer side sets a ratio clamped between 1 and about 2.85. For example, 320 px
            // gives 0.67, raised to 1, so radiusMax is 13; 960 px gives 2.0, so radiusMax is 26.
            float ratio = Math.min(Math.max(maxPixels / 480.0f, 1.0f), 2.8461537f);
            int radiusMax = (int) (13.0f * ratio);

            // Bounds radiusMax at 37 regardless of the ratio.
            radiusMax = Math.min(radiusMax, 37);
            // Clamps the percent to 0..100 and drops its fraction, so 50.7 becomes 50, -5 becomes
            // 0 and 150 becomes 100.
            radiusPercent = (int) Math.max(0, Math.min(radiusPercent, 100));
            int radius = (int) (radiusMax * radiusPercent / 100);

            // The second radius is radius minus a tenth of the percent, truncated, with a floor of
            // 1. For 960 px at 50 percent, radius is 26*50/100 = 13 and radius1 is 13 - 5 = 8.
            int radius1 = (int) Math.max(1, radius - radiusPercent / 10.0f);
            // 两个半径都取奇数
            if (0 == (radius1 % 2)) {
                radius1 = Math.max(1, radius1 - 1);
            }
            if (0 == (radius % 2)) {
                radius = Math.max(1, radius - 1);
            }
            long start = System.currentTimeMillis();
            // radius1 fills the native radius argument and radius fills amp, so the example call
            // passes 7 and 13.
            rst = nativeFlareBlur(nativeBitmap.nativeInstance(), outInputBitmap, radius1, radius, yOffsetPercent);
            NDebug.i(NDebug.TAG, "effectcore flareBlur(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 耀光(星光)
     *
     * @param nativeBitmap 输入输出NativeBitmap
     * @param isReversal   是否颠倒颜色
     * @return 是否运行成功
     */
    public static boolean flareBlurOptim(NativeBitmap nativeBitmap, Bitmap outInputBitmap, float radius, float borderExtend, int isReversal) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.e(NDebug.TAG, "effectcore flareBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // Values are forwarded unchanged; unlike flareBlur, there is no clamping or odd-number
            // adjustment.
            rst = nativeFlareBlurOptim(nativeBitmap.nativeInstance(), outInputBitmap, radius, borderExtend, isReversal);
            NDebug.i(NDebug.TAG, "effectcore flareBlurOptim(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    /**
     * 球形模糊
     *
     * @param nativeBitmap 输入输出NativeBitmap
     * @param rGap         模糊长度
     * @return 是否运行成功
     */
    public static boolean radiusZoomBlur(NativeBitmap nativeBitmap, int rGap) {
        boolean rst = false;
        if (null == nativeBitmap) {
            NDebug.e(NDebug.TAG, "effectcore radiusZoomBlur bitmap is null.");
        } else {
            long start = System.currentTimeMillis();
            // rGap is passed through as the native length without range checks.
            rst = nativeRadiusZoomBlur(nativeBitmap.nativeInstance(), rGap);
            NDebug.i(NDebug.TAG, "effectcore radiusZoomBlur(" + nativeBitmap.getWidth() + "*" + nativeBitmap.getHeight() + ") use" + (System.currentTimeMillis() - start) + " ms");
        }
        return rst;
    }

    public static int getStackBlurRaiuds( int blurRate , int imageWidth , int imageHeight ) {
        // Forwards straight to native code with no argument checks.
        return nativeGetStackBlurRadius( blurRate , imageWidth , imageHeight );
    }

}

/*
 * Static helpers that blend an effect image into a destination image through native code, either
 * by a plain alpha strength, by the effect's own alpha channel, by a mask, or by a skin mask built
 * from face data. Every method checks its required inputs for null and returns false instead of
 * calling native code when one is missing. Most also require the effect and destination to have
 * equal width and height, and they log and throw RuntimeException otherwise. Several
 * mixingWidthMask overloads only fill in defaults (blur length 32, smoothing off, channel 0) and
 * forward to the full variants: one takes an Android Bitmap mask, the others take a NativeBitmap
 * mask by handle.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.Classifier.MTImageClassifier;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 图像的混合工具类
 */
public class MixingUtil extends MBCCoreConfigJni {
    /**
     * the default blur length
     */
    public static final int DEFAULT_GAUSSIAN_BLUR_LENGTH = 32;

    /**
    *提供虚化的原图 和 部分虚化的原图。进行alpha 融合。
     @param effectBitmap 部分虚化的原图
     @param original 原图
     @param alpha 融合的强度
      */
    public static boolean alphaMix(final NativeBitmap effectBitmap, final NativeBitmap original,
            final float alpha) {
        // A null input returns false with nothing logged; only non-null inputs reach the size
        // check.
        if (effectBitmap !=null && original !=null){
            // Sizes must match exactly, e.g. 1080*1920 against 1080*1919 throws, and the message
            // carries both sizes.
            if (effectBitmap.getWidth() != original.getWidth()
                    || effectBitmap.getHeight() != original.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + original.getWidth() + "*" + original.getHeight());
            }
            // Native code receives the two handles and the alpha strength, and its boolean is
            // returned unchanged.
            return nativeAlphaMix(effectBitmap.nativeInstance(),original.nativeInstance(),alpha);
        }
        return false;
    }

    /**
     * alphaMix 结果输出到 结果bitmap
     */
    public static boolean alphaMix_result(final NativeBitmap result_out,final NativeBitmap effectBitmap, final NativeBitmap original,
                                   final float alpha) {
        if (effectBitmap !=null && original !=null){
            if (effectBitmap.getWidth() != original.getWidth()
                    || effectBitmap.getHeight() != original.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + original.getWidth() + "*" + original.getHeight());
            }
            // result_out is passed as the first handle, ahead of the effect and original, matching
            // the parameter order of nativeAlphaMix_result.
            return nativeAlphaMix_result(result_out.nativeInstance(), effectBitmap.nativeInstance(),original.nativeInstance(),alpha);
        }
        return false;
    }

    /**
     * 使用effectBitmap 的alpha通道混合
     */
    public static boolean blendWithAlphaOfEffect(final NativeBitmap effectBitmap, final NativeBitmap dstImage){
        // No size check is made here; the two handles go to native code as they are.
        if (effectBitmap !=null && dstImage !=null){
            return nativeBlendWithAlphaOfEffect(effectBitmap.nativeInstance(),dstImage.nativeInstance());
        }
        return false;
    }

    /**
    *  使用mask 裁剪 effectBitmap
        @param effectBitmap 需要裁剪的bitmap
        @param mask 裁剪用的mask
        @param needCutout 是否需要裁剪
     */
    public static boolean cutoutWithMask(final NativeBitmap effectBitmap,final Bitmap mask,boolean needCutout){
        if (effectBitmap !=null && mask !=null){
            // The mask goes to native code as an Android Bitmap object rather than a handle, with
            // needCutout passed through.
            return nativeCutoutWithMask(effectBitmap.nativeInstance(),mask,needCutout);
        }
        return false;
    }

    /**
     * 混合effect-bitmap  和 dstImage  使用face信息获得的肤色mask去混合
     */
    public static boolean mixWithSkinMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,final FaceData faceData){
        // All three inputs must be non-null; the face data goes by its native handle and the
        // caller supplies no mask bitmap.
        if (effectBitmap !=null && dstImage !=null && faceData !=null){
            if (effectBitmap.getWidth() != dstImage.getWidth()
                    || effectBitmap.getHeight() != dstImage.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil mixWithSkinMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            return nativeMixWithSkinMask(effectBitmap.nativeInstance(),dstImage.nativeInstance(),faceData.nativeInstance());
        }
        return false;
    }

    /**
     * 使用mask的alpha通道去混合effect-bitmap 和 dstImage 。
     * @param effectBitmap 需要混合的bitmap
     * @param dstImage  目标bitmap
     * @param mask mask,混合的alpha
     * @param alpha 混合的强度
     * @param blendLen 混合的范围
     * @param bitmapSmooth 是否需要对mask进行平滑
     */
    public static boolean mixingWidthMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                          final Bitmap mask, final float alpha,
                                          final int blendLen, boolean bitmapSmooth){
        if (effectBitmap !=null && dstImage !=null && mask !=null){
            if (effectBitmap.getWidth() != dstImage.getWidth()
                    || effectBitmap.getHeight() != dstImage.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // This variant passes the mask as an Android Bitmap and bitmapSmooth as a boolean,
            // unlike the NativeBitmap variants, which take an int blur value and a channel.
            return nativeMixingWidthMask_bitmap(effectBitmap.nativeInstance(),dstImage.nativeInstance(),mask,alpha,blendLen,bitmapSmooth);
        }
        // Reached only when effectBitmap, dstImage or mask is null; it logs before returning
        // false.
        NDebug.e(NDebug.TAG,"ERROR:MixingUtil mixingWidthMask ,input object should not be NULL");
        return false;
    }

    public static boolean mixingWidthMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                          final Bitmap mask, final float alpha){
        // Fills in blendLen 32 and bitmapSmooth false, e.g. alpha 0.8 becomes
        // mixingWidthMask(effect, dst, mask, 0.8, 32, false).
        return mixingWidthMask(effectBitmap,dstImage,mask,alpha,DEFAULT_GAUSSIAN_BLUR_LENGTH,false);
    }

    /**
     * 使用mask的alpha通道去混合effect-bitmap 和 dstImage
     * @param effectBitmap 需要混合的bitmap
     * @param dstImage 目标bitmap
     * @param mask mask,混合的alpha
     * @param alpha 混合的强度
     * @param blendLen 混合的范围
     * @param isSkin 肤色mask的模糊长度,-1表示不是肤色mask
     */
    public static boolean mixingWidthMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                          final NativeBitmap mask, final float alpha,
                                          final int blendLen, final int isSkin){
        if (effectBitmap !=null && dstImage !=null && mask !=null){
            if (effectBitmap.getWidth() != dstImage.getWidth()
                    || effectBitmap.getHeight() != dstImage.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // The trailing 0 is the channel argument, the same value as MT_RED.
            return nativeMixingWidthMask(effectBitmap.nativeInstance(),dstImage.nativeInstance(),mask.nativeInstance(),alpha,blendLen,isSkin,0);
        }
        NDebug.e(NDebug.TAG,"ERROR:MixingUtil mixingWidthMask ,input object should not be NULL");
        return false;
    }

    public static boolean mixingWidthMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                          final NativeBitmap mask, final float alpha,
                                          final int blendLen,final boolean isSkin){
        // Maps the boolean to the int form: true gives 32 and false gives -1.
        return mixingWidthMask(effectBitmap,dstImage,mask,alpha,blendLen,isSkin ? DEFAULT_GAUSSIAN_BLUR_LENGTH : -1);
    }

    /**
     * @param channelType mask使用的通道
     */
    public static boolean mixingWidthMask(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                          final NativeBitmap mask, final float alpha,
                                          final int blendLen,final boolean isSkin,
                                          final @MtChannelType int channelType){
        // Same boolean-to-int mapping, but the chosen channel goes on to
        // mixingWithMaskAndChannelType instead of the fixed 0.
        return mixingWithMaskAndChannelType(effectBitmap,dstImage,mask,alpha,blendLen,isSkin ? DEFAULT_GAUSSIAN_BLUR_LENGTH : -1,channelType);
    }

    /**
     * Full NativeBitmap-mask variant with an explicit channel. The same null and size rules apply,
     * and isSkinOfGaussianBlur is the int blur value, either 32 or -1 when reached from the
     * boolean overload.
     */
    public static boolean mixingWithMaskAndChannelType(final NativeBitmap effectBitmap, final NativeBitmap dstImage,
                                                       final NativeBitmap mask, final float alpha,
                                                       final int blendLen,final int isSkinOfGaussianBlur,
                                                       final @MTImageClassifier.MTImageFormat int channelType){
        if (effectBitmap !=null && dstImage !=null && mask !=null){
            if (effectBitmap.getWidth() != dstImage.getWidth()
                    || effectBitmap.getHeight() != dstImage.getHeight()) {
                NDebug.e(NDebug.TAG,
                        "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other");
                throw new RuntimeException("ERROR:size error ,effectBitmap size ="
                        + effectBitmap.getWidth() + "*" + effectBitmap.getHeight()
                        + ",  dstImage size=" + dstImage.getWidth() + "*" + dstImage.getHeight());
            }
            // channelType is passed as the last native argument, e.g. MT_ALPHA gives 3.
            return nativeMixingWidthMask(effectBitmap.nativeInstance(),dstImage.nativeInstance(),mask.nativeInstance(),alpha,blendLen,isSkinOfGaussianBlur,channelType);
        }
        NDebug.e(NDebug.TAG,"ERROR:MixingUtil mixingWidthMask ,input object should not be NULL");
        return false;
    }

    private static native boolean nativeAlphaMix(long effectNativeInstance,long dstNativeInstance,float alpha);
    private static native boolean nativeBlendWithAlphaOfEffect(long effectNativeInstance,long dstNativeInstance);
    private static native boolean nativeCutoutWithMask(long effectNativeInstance,Bitmap mask,boolean needCutout);
    private static native boolean nativeMixWithSkinMask(long effectNativeInstance,long dstNativeInstance,long faceDataNativeInstance);
    private static native boolean nativeMixingWidthMask_bitmap(long effectNativeInstance,long dstNativeInstance,Bitmap naskBitmap,float mixingAlph,int guassLen,boolean useSkinBlur);
    /**
     * The int blur value arrives here as isSkinMask and the channel as mtChannelType.
     */
    private static native boolean nativeMixingWidthMask(long effectNativeInstance,long dstNativeInstance,long naskBitmapNativeInstance,float mixingAlpha,int guassLen,int isSkinMask,int mtChannelType);
    private static native boolean nativeAlphaMix_result(long result_NativeInstannce,long effectNativeInstance,long dstNativeInstance,float alpha);

    /**
     * Marker annotation with no members, used to tag the channel parameter of the channel
     * overload; MT_RED to MT_ALPHA, 0 to 3, are the values it marks.
     */
    public @interface MtChannelType{};

    public static final int MT_RED = 0;
    public static final int MT_GREEN = 1;
    public static final int MT_BLUE = 2;
    public static final int MT_ALPHA = 3;
}

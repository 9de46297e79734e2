/*
 * Static wrappers over native image operations: measuring face brightness, extracting color from a
 * pixel buffer, drawing face frames and interpolated points, building a skin mask, a CASDA pass
 * with sharpness, strength and threshold, and max and min filters. CASDA and the filters each come
 * as a Bitmap form, which passes the Android object, and a NativeBitmap form, which passes its
 * handle. A missing required input returns false or null before native code runs, while optional
 * face data is passed as handle 0 when absent.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;

/**
 * 基础效果工具类
 */
public class MteBaseEffectUtil extends MBCCoreConfigJni {

    /**
     * 计算人脸的平均亮度
     @param bitmap 原图
     @param mFaceData 提供的人脸数据
     @param type  需要计算的值
      */
    public static int[] avgFaceBright(NativeBitmap bitmap,final FaceData mFaceData,int type){
        if (bitmap != null){
            // A null mFaceData becomes handle 0 rather than an early return, and type reaches
            // native code as the parameter named windowSize.
            return nativeAvgFaceBright(bitmap.nativeInstance(),mFaceData == null ? 0 : mFaceData.nativeInstance(),type);
        }
        // Null is returned here only because bitmap is null.
        return null;
    }

    /**
     * 提取区域内的颜色
     */
    public static boolean colorExtract(ByteBuffer bitmap,int w,int h,int minx,int miny,int maxx,int maxy,int []color){
        if (bitmap != null){
            // Only the buffer is null-checked; w, h, the bounds minx..maxx and miny..maxy and the
            // color array are passed through unchanged.
            return nativeExtractColor(bitmap,w,h,minx,miny,maxx,maxy,color);
        }
        return false;
    }

    /**
     * 在原图上面绘制frame,
     @param bitmap 原图
     @param mFaceData 提供的人脸数据
     @param frameType  画的框的类型
     @param R red color
     @param G green color
     @param B blue color
     */
    public static boolean drawFaceData(final NativeBitmap bitmap,final FaceData mFaceData,int frameType,int R,int G,int B){
        if (bitmap != null && mFaceData != null){
            // Both bitmap and face data are required here, unlike avgFaceBright; frameType is a
            // value such as the FACE_DRAW_TYPE_* constants, and R, G, B go as separate ints.
            return nativeDrawFaceData(bitmap.nativeInstance(),mFaceData.nativeInstance(),frameType,R,G,B);
        }

        return false;
    }

    public static boolean drawInterPoint(final NativeBitmap bitmap,final InterFacePoint computePoint,int R,int G,int B){
        if (bitmap != null && computePoint != null){
            return nativeDrawInterPoint(bitmap.nativeInstance(), computePoint.nativeInstance(), R, G, B);
        }
        return false;
    }

    public static NativeBitmap createSkinMask(final NativeBitmap bitmap,final FaceData mFaceData,int step){
        // Stays null when bitmap is null, so callers must check the result.
        NativeBitmap resnativebitmap = null;
        if (bitmap != null){
            // A new NativeBitmap is created first and its handle is given to native code as the
            // mask argument. The boolean result of the native call is not read, and the caller
            // owns the returned bitmap; createSkinMaskBitmap recycles it after use.
            resnativebitmap = NativeBitmap.createBitmap() ;
            nativeCreateSkinMask(bitmap.nativeInstance(),mFaceData == null ? 0 : mFaceData.nativeInstance(),resnativebitmap.nativeInstance(),step);
        }
        return resnativebitmap;
    }

    public static Bitmap createSkinMaskBitmap(final NativeBitmap bitmap,final FaceData mFaceData,int step){
        NativeBitmap temp = createSkinMask(bitmap,mFaceData,step);
        // The Android Bitmap is taken with getImage() while temp is still live, and temp is
        // recycled only after that.
        Bitmap resbitmap = temp != null ? temp.getImage() : null;
        if (temp != null){
            temp.recycle();
        }
        return resbitmap;
    }

    /**
     * 只有Bitmap
     */
    public static boolean CASDA(Bitmap bitmap,
                                int sharpness,/*锐化*/
                                int strength /*高光*/,
                                int threshold /*阴影范围*/){
        if(bitmap != null) {
            return nativeCASDA_bitmap(bitmap, sharpness, strength, threshold);
        }
        return false;
    }

    /**
     * 只有NativeBitmap
     */
    public static boolean CASDA(NativeBitmap nativeBitmap,
                                int sharpness,/*锐化*/
                                int strength /*高光*/,
                                int threshold /*阴影范围*/){
        if(nativeBitmap != null) {
            return nativeCASDA(nativeBitmap.nativeInstance(), sharpness, strength, threshold);
        }
        return false;
    }

    public static boolean maxFilter(Bitmap bitmap,int radius){
        if (bitmap != null){
            return nativeMaxFilter_bitmap(bitmap, radius);
        }
        return false;
    }

    public static boolean maxFilter(NativeBitmap nativeBitmap,int radius){
        if (nativeBitmap != null){
            return nativeMaxFilter(nativeBitmap.nativeInstance(), radius);
        }
        return false;
    }

    public static boolean minFilter(Bitmap bitmap,int radius){
        if (bitmap != null){
            return nativeMinFilter_bitmap(bitmap, radius);
        }
        return false;
    }

    public static boolean minFilter(NativeBitmap nativeBitmap,int radius){
        if (nativeBitmap != null){
            return nativeMinFilter(nativeBitmap.nativeInstance(), radius);
        }
        return false;
    }

    public static final int FACE_DRAW_TYPE_ORI = 3;//原图
    public static final int FACE_DRAW_TYPE_NONE = 0;
    public static final int FACE_DRAW_TYPE_RECT = 1;
    /**
     * 0x00000027 is 39 in decimal, matching the name.
     */
    public static final int FACE_DRAW_TYPE_39 = 0x00000027;
    public static final int FACE_DRAW_TYPE_83 = 83;


    private static native boolean nativeDrawFaceData(long bitmap,long mFaceData,int frameType,int R,int G,int B);
    private static native boolean nativeDrawInterPoint(long bitmap,long computePoint,int R,int G,int B);
    private static native boolean nativeCASDA(long bitmap, int sharpness/*锐化*/, int strength /*高光*/, int threshold /*阴影范围*/);
    private static native boolean nativeCASDA_bitmap(Bitmap bitmap, int sharpness/*锐化*/, int strength /*高光*/, int threshold /*阴影范围*/);
    private static native int[] nativeAvgFaceBright(long bitmap, long faceData, int windowSize);

    private static native boolean nativeExtractColor(ByteBuffer bitmap,int w,int h,int minx,int miny,int maxx,int maxy,int []color);
    private static native boolean nativeMaxFilter_bitmap(Bitmap bitmap, int radius);
    private static native boolean nativeMaxFilter(long bitmap, int radius);
    private static native boolean nativeMinFilter(long bitmap, int radius);
    private static native boolean nativeMinFilter_bitmap(Bitmap bitmap, int radius);

    /**
     * mask is the handle of the bitmap created in createSkinMask; step is passed through
     * unchanged.
     */
    private static native boolean nativeCreateSkinMask(long bitmap,long mFaceData,long mask,int step);
}

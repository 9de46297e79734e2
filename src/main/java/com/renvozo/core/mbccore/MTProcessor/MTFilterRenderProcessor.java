/*
 * Wraps one native filter-render instance whose handle is kept in nativeInstance and passed as the
 * first argument to every native call. The constructor creates the instance for an effect type,
 * one of the Effect_* values. Setters then feed it inputs: face data, filter values keyed by the
 * Type_* values, gray, histogram, original and skin-mask bitmaps, a material folder and points.
 * renderToOutTexture draws into a texture. release() and finalize() each pass the same handle to a
 * different native call, and setFaceData, setGrayData, setHistongrams, setOrginalData and
 * setSkinMaskData return without a native call when given null.
 */
package com.renvozo.core.mbccore.MTProcessor;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * MT滤镜渲染处理类
 */
public class MTFilterRenderProcessor extends MBCCoreConfigJni{
    /**
     * Native handle; it is 0 until the constructor stores what nativeInitialize returns, and
     * nothing in this class reassigns it afterwards, not even release().
     */
    private long nativeInstance = 0;

    /**
     * 亮度
     */
    public static final int Type_Light = 1;
    /**
     * 暗度
     */
    public static final int Type_Dark = 2;

    /**
     * 褪色
     */
    public static final int Type_Fade = 0;

    /**
     * 高光。
     */
    public static final int Type_HightLight = 3;

    /**
     * 对比度。
     */
    public static final int Type_Contrast = 4;
    /**
     * 饱和度。
     */
    public static final int Type_Saturation = 5;
    /**
     * 锐度。
     */
    public static final int Type_Sharpen = 6;
    /**
     * 色温。
     */
    public static final int Type_Temperature = 7;
    /**
     * 阴影。
     */
    public static final int Type_Shadow = 8;
    /**
     * 微粒。
     */
    public static final int Type_Particle = 9;
    /**
     * 肤色。
     */
    public static final int Type_SkinColor = 10;
    /**
     * 美白。
     */
    public static final int Type_whiteColor = 11;

    /**
     * 牙齿美白
     */
    public static final int Type_TeethWhite = 12;

    /**
     * Marker annotation with no members, used to tag the key parameter of setFilterValueWithKey;
     * the Type_* constants above are the keys it marks.
     */
    public @interface MBCFilterType{}

    /**
     * Marker annotation with no members, applied to the constructor and nativeInitialize; the
     * Effect_* constants at the end of the class are the values it marks.
     */
    public @interface MBCEffectType{}

    private native long nativeInitialize(@MBCEffectType int effectType);
    private native void nativeRelease(long instance);
    private native void nativeFinalizer(long instance);

    private native void nativeOrginalData(long instance, long orginalInstance);
    private native int nativeRenderToOutTexture(long instance,
                                                int textureId,
                                                int width,
                                                int height,
                                                int texWidth,
                                                int texHeight,
                                                int saveBitmapToDisk
    );
    private native void nativeSetFilterValueWithKey(long instance, int key, float value);
    private native void nativeSetGrayData(long instance, long grayInstance);
    private native void nativeSetHistongramsData(long instance, long mHistogramsData);
    private native void nativeSetMaterialFolder(long instance,String folderPath);
    private native void nativeFaceData(long instance,long faceInstance);
    private native void nativeInitFilter(long instance);
    private native void nativePoints(long instance,float[] pointsArray);
    private native void nativeSetSkinMaskData(long instance, long grayInstance);

    public MTFilterRenderProcessor(@MBCEffectType int effectType){
        this.nativeInstance = nativeInitialize(effectType);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.nativeFinalizer(this.nativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * 初始化滤镜
     */
    public void initFilter(){
        nativeInitFilter(nativeInstance);
    }
    
    public void release(){
        nativeRelease(this.nativeInstance);
    }

    /**
     * 结果输出
     */
    public int renderToOutTexture(int textureId,
                                  int width,
                                  int height,
                                  int texWidth,
                                  int texHeight,
                                  int saveImageToDisk
                                  ){
        // The native int is returned unchanged; width/height and texWidth/texHeight go as two
        // separate pairs, and saveImageToDisk is passed straight through.
        int texture = nativeRenderToOutTexture(nativeInstance, textureId, width, height, texWidth, texHeight, saveImageToDisk);
        return texture;
    }

    /**
     * 设置人脸数据
     */
    public void setFaceData(FaceData faceData){
        if(faceData == null){
            return;
        }
        // The face data is handed over by its native handle, not as a Java object.
        nativeFaceData(nativeInstance, faceData.nativeInstance());
    }

    /**
     * type is one of the Type_* keys, e.g. Type_Contrast (4) with a float value; no range check is
     * made here.
     */
    public void setFilterValueWithKey(@MBCFilterType int type, float value){
        nativeSetFilterValueWithKey(nativeInstance, type, value);
    }

    public void setGrayData(final NativeBitmap newGrayBitmap){
        if(newGrayBitmap == null){
            return;
        }
        nativeSetGrayData(nativeInstance, newGrayBitmap.nativeInstance());
    }

    public void setHistongrams(final NativeBitmap histongramsBitmap){
        if(histongramsBitmap == null){
            return;
        }
        nativeSetHistongramsData(nativeInstance, histongramsBitmap.nativeInstance());
    }

    public void setMaterialFolder(final String materialFolderPath){
        // The path is passed on without a null check.
        this.nativeSetMaterialFolder(nativeInstance,materialFolderPath);
    }

    public void setOrginalBitmap(final NativeBitmap bitmap){
        // Works on the bitmap returned by copy(): the same copy feeds the gray, histogram and
        // original inputs in that order and is recycled straight after, so bitmap itself never
        // reaches native code here and must be non-null because copy() is called on it directly.
        final NativeBitmap copyBitmap = bitmap.copy();
        setGrayData(copyBitmap);
        setHistongrams(copyBitmap);
        this.setOrginalData(copyBitmap);
        copyBitmap.recycle();
    }

    public void setOrginalData(NativeBitmap bitmap){
        if(bitmap == null){
            return;
        }
        nativeOrginalData(nativeInstance, bitmap.nativeInstance());
    }

    public void setPoints(float[] points){
        // The array goes to native code unchanged, with no null or length check here.
        nativePoints(nativeInstance, points);
    }

    public void setSkinMaskData(NativeBitmap skinMask){
        if(skinMask == null){
            return;
        }
        nativeSetSkinMaskData(nativeInstance, skinMask.nativeInstance());
    }

    /**
     * These Effect_* values are the effectType given to the constructor.
     */
    public static final int Effect_Edit = 0; //滤镜编辑类型
    public static final int Effect_skinWhiting = 1; //美肤
    public static final int Effect_teethWhiting = 2; //牙齿美白
    public static final int Effect_DrawPoints = 3;//画点调试

}

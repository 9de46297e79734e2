/*
 * Abstract holder for one image session: album or camera input, effect and original native
 * bitmaps, a preview, a thumbnail, a background drawable and a blurred bitmap. ImageCacheManager
 * drives it: load turns the stored input into bitmaps, applyStackBlur reads and replaces the
 * effect bitmap, and clear discards everything on release.
 */
package com.renvozo.oxygen.selfie.processor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvozo.core.types.NativeBitmap;

public abstract class ImageDataHolder {

    /**
     * 当前效果图
     */
    public abstract NativeBitmap getEffectBitmap();

    /**
     * 原始图数据
     */
    public abstract NativeBitmap getOriginalBitmap();

    /**
     * 用于预览的图片
     */
    public abstract Bitmap getPreviewBitmap();

    public abstract Bitmap getThumbnail();

    /**
     * 拍照或者是从gallery 设置数据
     */
    public abstract void setAlbumData(IAlbumData data);

    public abstract void setCameraData(ICameraData data);

    /**
     * 开始计算数据，并设置
     *
     * @return false 失败
     */
    protected abstract boolean loadAlbumData(IAlbumData data);

    protected abstract boolean loadCameraData(ICameraData data);

    /**
     * 设置效果图
     */
    public abstract void setEffectBitmap(NativeBitmap nativeBitmap);

    /**
     * 设置渲染图
     */
    public abstract void setNativePreview(NativeBitmap bitmap);

    public abstract void setBackgroundDrawable(Drawable drawable);

    public abstract Drawable getBackgroundDrawable();

    public abstract ICameraData getCameraData();

    public abstract IAlbumData getAlbumData();

    /**
     * The blurred copy that applyStackBlur stores with setEffectBitmap, shown behind the share panel.
     */
    public abstract NativeBitmap getGaussianBitmap();

    /**
     * Its result is returned as is by ImageCacheManager.isReady, so false here means the input
     * could not be loaded.
     */
    public abstract boolean load();

    public abstract void clear();

}

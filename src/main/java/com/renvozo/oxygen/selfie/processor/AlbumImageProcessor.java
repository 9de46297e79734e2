/*
 * Image holder for the album flow: it decodes the photo at the album data's path into a native
 * bitmap sized for preview and serves it for processing. sourceBitmap stays the decoded input that
 * getEffectBitmap returns. resultBitmap starts as the same object and is replaced by
 * setNativePreview, and getOriginalBitmap returns it. Camera data, thumbnail, preview and Gaussian
 * requests yield false or null here.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.selfie.processor.base.IAlbumData;
import com.renvozo.oxygen.selfie.processor.base.ICameraData;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolderImpl;
import com.renvozo.oxygen.selfie.util.PreviewSizeHelper;

public class AlbumImageProcessor extends ImageDataHolderImpl {

    private NativeBitmap sourceBitmap;
    private NativeBitmap resultBitmap;
    private Drawable previewDrawable;


    @Override
    public Bitmap getThumbnail() {
        return null;
    }

    @Override
    public void setBackgroundDrawable(Drawable bitmap) {
        // Only stored here; getBackgroundDrawable returns it and clear() drops it.
        previewDrawable = bitmap;
    }

    @Override
    public void setNativePreview(NativeBitmap bitmap) {
        resultBitmap = bitmap;
    }

    @Override
    protected boolean loadAlbumData(IAlbumData data) {
        // Fails for null data, an empty path, or a decode that yields no bitmap or a zero width or
        // height. In each of these cases the earlier bitmaps stay as they were.
        if (data == null) {
            return false;
        }
        if (TextUtils.isEmpty(data.getPhotoPath())) {
            return false;
        }
        NativeBitmap bitmap = MteImageLoader.loadImageFromFileToNativeBitmap(data.getPhotoPath(), PreviewSizeHelper.getPreviewWidth(), true, false);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            sourceBitmap = bitmap;
            resultBitmap = bitmap;
            return true;
        }
        return false;
    }

    @Override
    protected boolean loadCameraData(ICameraData data) {
        return false;
    }

    @Override
    public NativeBitmap getEffectBitmap() {
        return sourceBitmap;
    }

    @Override
    public void setEffectBitmap(NativeBitmap bitmap) {

    }

    @Override
    public Bitmap getPreviewBitmap() {
        return null;
    }

    @Override
    public NativeBitmap getOriginalBitmap() {
        return resultBitmap;
    }

    @Override
    public NativeBitmap getGaussianBitmap() {
        return null;
    }

    @Override
    public void clear() {
        BitmapUtils.recycleBitmap(sourceBitmap);
        BitmapUtils.recycleBitmap(resultBitmap);
        previewDrawable = null;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return previewDrawable;
    }
}

/*
 * Image holder for the camera flow. loadCameraData copies the frame's original preview bitmap into
 * cameraBitmap, which getEffectBitmap returns as the processing input. Thumbnail and preview
 * bitmaps are read straight from the camera data, and album loading always reports false. A static
 * ARProcessor reference is shared across all instances through setSharedCallback.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.selfie.processor.base.IAlbumData;
import com.renvozo.oxygen.selfie.processor.base.ICameraData;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolderImpl;

public class CameraImageProcessor extends ImageDataHolderImpl {
    private NativeBitmap cameraBitmap;     //原始预览Camera帧数据
    private NativeBitmap sourceBitmap;
    private NativeBitmap processedBitmap;
    /**
     * Static, so it outlives any single holder and is shared by every instance until it is
     * replaced.
     */
    private static ARProcessor sharedCallback;


    @Override
    public Bitmap getThumbnail() {
        if (getCameraData() == null) {
            return null;
        }
        return getCameraData().getPreviewOriginalBitmap();
    }

    @Override
    public void setBackgroundDrawable(Drawable bitmap) {

    }

    @Override
    public void setNativePreview(NativeBitmap bitmap) {
        // Stored as sourceBitmap and returned by getOriginalBitmap. setEffectBitmap feeds
        // getGaussianBitmap instead.
        sourceBitmap = bitmap;
    }

    @Override
    protected boolean loadAlbumData(IAlbumData data) {
        return false;
    }

    @Override
    protected boolean loadCameraData(ICameraData data) {
        if (data == null) {
            return false;
        }
        // A missing or already recycled source bitmap is rejected before copying, leaving the
        // previous cameraBitmap in place.
        if (data.getPreviewOriginalBitmap() == null || data.getPreviewOriginalBitmap().isRecycled()) {
            return false;
        }

        // The same monitor guards the read in getEffectBitmap, so a reader on another thread sees
        // the newly created bitmap.
        synchronized (this) {
            cameraBitmap = NativeBitmap.createBitmap(data.getPreviewOriginalBitmap());
        }
        return true;

    }

    @Override
    public NativeBitmap getEffectBitmap() {
        // Returns null while no camera data is set, even if a bitmap was loaded earlier.
        if (getCameraData() == null) {
            return null;
        }

        synchronized (this) {
            return cameraBitmap;
        }
    }

    @Override
    public void setEffectBitmap(NativeBitmap bitmap) {
        processedBitmap = bitmap;
    }

    @Override
    public Bitmap getPreviewBitmap() {
        if (getCameraData() == null) {
            return null;
        }
        return getCameraData().getPreviewAfterBitmap();
    }

    @Override
    public NativeBitmap getOriginalBitmap() {
        return sourceBitmap;
    }

    @Override
    public NativeBitmap getGaussianBitmap() {
        return processedBitmap;
    }

    @Override
    public void clear() {

        if (getCameraData() != null) {
            // Passes false so the camera data drops its bitmaps without recycling them; only the
            // three native bitmaps held here are recycled.
            getCameraData().clearPreviewOriginalBitmap(false);
            getCameraData().clearPreviewAfterBitmap(false);
        }
        BitmapUtils.recycleBitmap(cameraBitmap);
        BitmapUtils.recycleBitmap(processedBitmap);
        BitmapUtils.recycleBitmap(sourceBitmap);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }

    public static void setSharedCallback(ARProcessor callback) {
        sharedCallback = callback;
    }

    public static ARProcessor getSharedCallback() {
        return sharedCallback;
    }
}

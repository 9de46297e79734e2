/*
 * Base manager that builds an ImageDataHolder and an ImageSaver on first use through subclass
 * factories, and passes album or camera input on to the holder. isReady never creates a holder, so
 * setAlbumData, setCameraData or another getDataHolder call must come before it, or it reports
 * false. release clears the holder and drops it, so the next access builds a fresh one; the saver
 * is kept across releases. Save info and the blur step both work on the same holder, and all cache
 * file paths sit under one selfie_cache directory from getCacheDir.
 */
package com.renvozo.oxygen.selfie.processor.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.mbccore.MTProcessor.BlurProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.framework.common.util.PathUtils;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;

public abstract class ImageCacheManager {

    private ImageSaver imageSaver;

    private ImageDataHolder dataHolder;

    public void setAlbumData(IAlbumData albumData) {
        getDataHolder().setAlbumData(albumData);
    }

    public void setCameraData(ICameraData cameraData) {
        getDataHolder().setCameraData(cameraData);
    }

    /**
     * @return 参考 {@link ImageSaveInfo}
     */
    @Nullable
    public ImageSaveInfo buildSaveInfo(boolean needSaveOrg) {
        // The saver is built once and reused; getDataHolder may create an empty holder here if
        // none exists.
        if (imageSaver == null) {
            imageSaver = createImageSaver();
        }
        return imageSaver.createSaveInfo(getDataHolder(), needSaveOrg);
    }

    @NonNull
    protected abstract ImageSaver createImageSaver();

    @NonNull
    protected abstract ImageDataHolder createDataHolder();

    public boolean isReady() {
        // No holder means no input has been set since construction or the last release, so there
        // is nothing to load.
        if (dataHolder == null) {
            return false;
        }
        return dataHolder.load();
    }

    public void release() {
        if (dataHolder != null) {
            dataHolder.clear();
            dataHolder = null;
        }
    }

    public void onReset() {
    }

    public ImageDataHolder getDataHolder() {
        if (dataHolder == null) {
            dataHolder = createDataHolder();
        }
        return dataHolder;
    }

    public static String getCacheDir() {
        return PathUtils.getCacheFilePath(
                OxygenApplication.getApplication(),
                "selfie_cache");
    }

    /**
     * 模糊数据
     */
    public void applyStackBlur() {
        // Needs a holder whose effect bitmap is already loaded, so call this only after isReady
        // has returned true.
        NativeBitmap nBitmap = getDataHolder().getEffectBitmap().copy();
        int width;
        width = nBitmap.getWidth() > nBitmap.getHeight() ? nBitmap.getWidth() : nBitmap.getHeight();
        // The radius is one twentieth of the longer side, e.g. 1080x1920 gives 1920 / 20 = 96;
        // integer division gives 0 when the longer side is under 20.
        int radius = width / 20;
        BlurProcessor.stackBlur(nBitmap, radius);
        getDataHolder().setEffectBitmap(nBitmap);
    }

    protected String getEffectCachePath() {
        return getCacheDir() + "/effect_cache.bmp";
    }

    protected String getOriginalCachePath() {
        return getCacheDir() + "/original_cache.bmp";
    }

    protected String getPreFaceDataPath() {
        return getCacheDir() + "/pre_face.data";
    }

}

/*
 * Writes selfie images as JPEG at quality 100 into the app's save directory and asks the media
 * scanner to pick up each file that was written. saveBitmap is the album path, and createSaveInfo
 * also leads to it: saveBitmap may stamp a locale-dependent watermark, checks free space, records
 * the outcome in an ImageSaveInfo and recycles the bitmap it was given. saveBitmapToDisk and
 * saveNativeBitmapToDisk write an unwatermarked image under an original-photo name, skip the space
 * check and leave the bitmap to the caller.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.os.Environment;

import com.renvozo.core.imageloader.ImageInfo;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.MediaUtils;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkBitmaps;
import com.renvozo.oxygen.selfie.helper.watermark.WatermarkManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.processor.base.ImageSaver;

import java.io.File;

public class DiskImageSaver extends ImageSaver {
    /**
     * 生成临时图片路径
     */
    private String getTempFilePath() {
        // Differs from getOutputPath only in the file name, which comes from
        // createOriginalPhotoName; the directory is created first so the encoder has a place to
        // write.
        String path = StoragePaths.getSaveDirectory();
        FileUtils.ensureDirectory(path);
        return path + File.separator + StoragePaths.createOriginalPhotoName();
    }

    /**
     * Returns null for an invalid bitmap. Otherwise it returns an info whose path is set even when
     * nothing was written, so callers must check the save result rather than the path. The bitmap
     * is recycled on every valid path, so callers must not use it afterwards.
     */
    public ImageSaveInfo saveBitmap(NativeBitmap bitmap, boolean addToAlbum) {
        if (!BitmapUtils.isValid(bitmap)) {
            return null;
        }
        if (addToAlbum) {
            // The watermark is drawn into the bitmap itself before encoding, using the image at
            // getSavePath.
            WatermarkBitmaps.drawWatermark(bitmap, getSavePath());
        }
        final ImageSaveInfo info = new ImageSaveInfo();
        final String outputPath = getOutputPath();
        boolean needSaveBitmap = false;
        // When hasEnoughSpace fails for the threshold 20 on external storage, the write is skipped
        // and the result stays false.
        if (MediaUtils.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), 20)) {
            needSaveBitmap = MteImageLoader.saveImageToDisk(
                    bitmap,
                    outputPath,
                    100,
                    ImageInfo.ImageFormat.JPEG
            );
        }
        info.setImagePath(outputPath);
        if (needSaveBitmap) {
            // Only a file that was actually written is passed to the media scanner.
            MediaUtils.refreshMedia(outputPath);
        }
        info.setSaveResult(needSaveBitmap);
        BitmapUtils.recycleBitmap(bitmap);
        return info;
    }

    @Override
    public ImageSaveInfo createSaveInfo(ImageDataHolder image, boolean addToAlbum) {
        if (image == null) {
            return null;
        }
        // Saves the holder's original bitmap, which saveBitmap then recycles.
        return saveBitmap(image.getOriginalBitmap(), addToAlbum);
    }

    /**
     * Path of the watermark image chosen for the current locale; saveBitmap reads it when
     * addToAlbum is set.
     */
    public String getSavePath() {
        return WatermarkManager.getAttachPath(WatermarkManager.getWatermarkNameForLocale());
    }

    /**
     * 图片保存，不加水印
     */
    public boolean saveBitmapToDisk(Bitmap bitmap) {
        if (!com.renvozo.library.util.bitmap.BitmapUtils.isValid(bitmap)) {
            return false;
        }
        String filePath = getTempFilePath();
        boolean needSaveBitmap = MteImageLoader.saveImageToDisk(
                bitmap,
                filePath,
                100,
                ImageInfo.ImageFormat.JPEG
        );
        if (needSaveBitmap) {
            MediaUtils.refreshMedia(filePath);
        }
        return needSaveBitmap;
    }

    public boolean saveNativeBitmapToDisk(NativeBitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return false;
        }
        String filePath = getTempFilePath();
        boolean needSaveBitmap = MteImageLoader.saveImageToDisk(
                bitmap,
                filePath,
                100,
                ImageInfo.ImageFormat.JPEG
        );
        if (needSaveBitmap) {
            MediaUtils.refreshMedia(filePath);
        }
        return needSaveBitmap;
    }

    /**
     * 获取图片输出路径
     */
    public String getOutputPath() {
        // Each call builds a new name from createPhotoName, so saveBitmap calls it once and reuses
        // that one value for the write, the media refresh and the info.
        String path = StoragePaths.getSaveDirectory();
        FileUtils.ensureDirectory(path);
        return path + File.separator + StoragePaths.createPhotoName();
    }
}

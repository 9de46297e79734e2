/*
 * Base for strategies that turn a loaded ImageDataHolder into an ImageSaveInfo, with or without
 * the original.
 */
package com.renvozo.oxygen.selfie.processor.base;

import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;

/**
 * 功能：生成保存的类
 */
public abstract class ImageSaver {

    public ImageSaver() {
    }

    public abstract ImageSaveInfo createSaveInfo(ImageDataHolder data, boolean needOriginal);


}

/*
 * Mutable result of an image save: a success flag and the saved file's path, both set by callers
 * through setters.
 */
package com.renvozo.oxygen.selfie.data.entity;

import java.io.Serializable;

/**
 * @des 图片保存的信息,true为保存成功
 */

public class ImageSaveInfo implements Serializable {
    /**
     * Stays false until setSaveResult is called.
     */
    private boolean mSaveResult;
    private String mImagePath;

    public boolean isSaveSuccessful() {
        return mSaveResult;
    }

    public void setSaveResult(boolean saveResult) {
        mSaveResult = saveResult;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }
}

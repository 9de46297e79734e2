/*
 * Carries only a photo path. AlbumImageProcessor loads from it, and AlbumConfirmManager stores
 * this object in a saved Bundle.
 */
package com.renvozo.oxygen.selfie.processor;

import com.renvozo.oxygen.selfie.processor.base.IAlbumData;

public class AlbumDataImpl implements IAlbumData {
    /**
     * 照片地址
     */
    @Override
    public String getPhotoPath() {
        return mPhotoPath;
    }

    private String mPhotoPath;

    public void setPhotoPath(String path) {
        mPhotoPath = path;
    }
}

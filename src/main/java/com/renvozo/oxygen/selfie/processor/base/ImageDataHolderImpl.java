/*
 * Keeps the album and camera input, and implements load by handing whichever is set to the
 * subclass's loadCameraData or loadAlbumData.
 */
package com.renvozo.oxygen.selfie.processor.base;

public abstract class ImageDataHolderImpl extends ImageDataHolder {

    private IAlbumData albumData;

    private ICameraData cameraData;

    private boolean inProgress;

    @Override
    public void setAlbumData(IAlbumData data) {
        this.albumData = data;
    }

    @Override
    public void setCameraData(ICameraData data) {
        this.cameraData = data;
    }

    @Override
    public boolean load() {
        // Once a load has succeeded, every later call returns true without loading again.
        if (inProgress) {
            return true;
        }
        // Camera input wins when both are set; with neither set the flag stays false and load
        // returns false.
        if (cameraData != null) {
            inProgress = loadCameraData(cameraData);
        } else if (albumData != null) {
            inProgress = loadAlbumData(albumData);
        }
        return inProgress;
    }

    @Override
    public ICameraData getCameraData() {
        return cameraData;
    }

    @Override
    public IAlbumData getAlbumData() {
        return albumData;
    }
}

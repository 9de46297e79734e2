/*
 * Backs the selfie camera's top bar: album thumbnail, aspect ratio, flash, delayed and touch
 * capture, camera switching and album opening. Thumbnails are built in a SyncTask submitted to
 * TaskManager and shown through the view in the task callback. lastAlbumPath and albumThumb let an
 * unchanged latest image reuse the previous thumb. Setting toggles update the camera's state
 * service, then the view, then SelfieSettings. Reads of camera state fall back to OFF, 0 or false
 * when the controller, camera manager or state service is missing.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.myxj.album2.interpolator.MediaUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.service.CameraStateService;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;
import com.renvozo.oxygen.framework.common.util.SelfieSettings;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.contract.SelfieCameraContract2;
import com.renvozo.oxygen.selfie.helper.SelfieLaunchHelper;

public class SelfieCameraPresenterImpl extends SelfieCameraContract2.SelfieCameraPresenter2 {
    /**
     * Thumbnail edge length in pixels for 100 dp; the round thumb uses half of it as its radius.
     */
    private static final int thumbSize = DeviceUtil.dp2px(100.0F);

    /**
     * Path of the image behind albumThumb, or null when no valid thumb was made. loadAlbumThumb
     * compares it with the newest path to reuse the thumb.
     */
    private String lastAlbumPath;
    private Bitmap albumThumb;
    /** Set while a polaroid photo is shown on the top bar: its thumb then appears with an animation. */
    private boolean polaroidMode;
    /** Set while a photo is being saved; the album does not open meanwhile. */
    private boolean saving;

    @Override
    public void setAlbumBitmap(final Bitmap albumBitmap) {
        // Null or recycled bitmaps are dropped before any task is submitted, leaving the shown
        // thumb as it was.
        if (albumBitmap == null || albumBitmap.isRecycled()) {
            return;
        }
        TaskManager.getInstance().submit(new SyncTask("SelfieCameraTopPresenter#displayAlbumThumb") {

            @Override
            public Object execute() {
                Bitmap bitmap = null;
                if (BitmapUtils.isValid(albumBitmap)) {
                    int width = albumBitmap.getWidth();
                    int height = albumBitmap.getHeight();
                    // Scales so the longer side equals thumbSize. With thumbSize 300, a 1080 by
                    // 1920 bitmap gets 300 / 1920 = 0.15625, about 169 by 300, and is then copied
                    // and made round with radius 150.
                    int max = Math.max(width, height);
                    float scale = 1f * thumbSize / max;
                    bitmap = BitmapUtils.copy(BitmapUtils.scale(albumBitmap, scale, false), true);
                    bitmap = BitmapShapeUtils.toRoundBitmap(bitmap, thumbSize / 2, true);

                } else {
                    // An invalid bitmap clears lastAlbumPath and yields a null result, so the next
                    // loadAlbumThumb decodes from disk.
                    lastAlbumPath = null;
                }
                return bitmap;
            }

        }, new TaskCallback() {

            @Override
            public void onSuccess(Object result) {
                if (!isViewAttached()) {
                    return;
                }
                albumThumb = (Bitmap) result;
                // Unlike loadAlbumThumb, which passes its visible argument, this path passes
                // polaroidMode as the second flag.
                getView().showAlbumThumb(albumThumb, polaroidMode);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void setAspectRatio(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        if (getController() != null) {
            getController().changeAspectRatio(aspectRatioEnum);
        }
    }

    public void refreshAlbumThumb(final boolean visible) {
        if (!isViewAttached()) {
            return;
        }
        // A hidden thumb is reloaded only when it is to become visible; a shown one is always
        // refreshed.
        if (visible || getView().isAlbumThumbShown()) {
            loadAlbumThumb(visible);
        }
    }

    /**
     * 显示相册中最新的图片缩略图，没有则显示空白
     */
    public void loadAlbumThumb(final boolean visible) {
        TaskManager.getInstance().submit(new SyncTask("SelfieCameraTopPresenter#displayAlbumThumb") {

            @Override
            public Object execute() {
                String path = StoragePaths.getSaveDirectory();
                final String albumPath = MediaUtils.getLatestImagePath(OxygenApplication.getApplication(), path);

                Bitmap bitmap = null;
                // When the newest image is still the one behind the cached thumb, that thumb is
                // returned without decoding.
                if (!TextUtils.isEmpty(lastAlbumPath) && albumThumb != null && lastAlbumPath.equals(albumPath)) {
                    return albumThumb;
                }
                // An empty path skips decoding; otherwise decodeFile is given thumbSize for both
                // dimensions before the round copy is made.
                Bitmap thumbBitmap = !TextUtils.isEmpty(albumPath) ? BitmapUtils.decodeFile(albumPath, thumbSize, thumbSize) : null;
                if (BitmapUtils.isValid(thumbBitmap)) {
                    thumbBitmap = BitmapUtils.copy(thumbBitmap, true);
                    bitmap = BitmapShapeUtils.toRoundBitmap(thumbBitmap, thumbSize / 2, true);
                    lastAlbumPath = albumPath;

                } else {
                    // No image or a failed decode clears lastAlbumPath and ends with a null thumb
                    // being shown.
                    lastAlbumPath = null;
                }

                return bitmap;
            }

        }, new TaskCallback() {

            @Override
            public void onSuccess(Object result) {
                if (!isViewAttached()) {
                    return;
                }
                albumThumb = (Bitmap) result;
                getView().showAlbumThumb(albumThumb, visible);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public CameraDelegater.FlashModeEnum getFlashMode() {
        if (getController() != null
                && getController().getCameraManager() != null
                && getController().getCameraManager().getStateService() != null) {
            return getController().getCameraManager().getStateService().getFlashMode();
        }
        // OFF is the fallback while any link from controller to state service is missing; the next
        // two getters fall back to 0 and false in the same way.
        return CameraDelegater.FlashModeEnum.OFF;
    }

    @Override
    public int getDelayTakeSeconds() {
        if (getController() != null
                && getController().getCameraManager() != null
                && getController().getCameraManager().getStateService() != null) {
            return getController().getCameraManager().getStateService().getDelayLevel();
        }
        return 0;
    }

    @Override
    public boolean isTouchTakeEnabled() {
        if (getController() != null
                && getController().getCameraManager() != null
                && getController().getCameraManager().getStateService() != null) {
            return getController().getCameraManager().getStateService().isTouchTakeEnabled();
        }
        return false;
    }

    public void onClickBack() {
        if (getController() != null && getController().isViewAttached()) {
            getController().getView().onBackPressed();
        }
    }

    @Override
    public void openAlbum() {
        // The album stays closed while a photo is saving, when the controller is absent or
        // canOpenAlbum is false, or when its view is detached.
        if (!saving && getController() != null && getController().canOpenAlbum() && getController().isViewAttached()) {
            getController().getView().showAlbum();
        }
    }

    @Override
    public void toggleDelayTake() {
        if (!isViewAttached()
                || getController() == null) {
            return;
        }
        CameraManager cameraManager = getController().getCameraManager();
        if (cameraManager == null) {
            return;
        }
        CameraStateService stateService = cameraManager.getStateService();
        if (stateService == null) {
            return;
        }

        // 档位依次切换：0 -> 3 -> 6 -> 0
        int level = stateService.getDelayLevel();
        int preferredLvl;
        // Any level other than 0 or 3 returns to 0, so 6 and any unexpected stored value both give
        // 0.
        switch (level) {
            case 3:
                preferredLvl = 6;
                break;
            case 0:
                preferredLvl = 3;
                break;
            default:
                preferredLvl = 0;
                break;
        }

        // The new level goes to the state service, the view's text and SelfieSettings in that
        // order, so the running camera, the label and the stored setting hold the same level.
        stateService.setDelayLevel(preferredLvl);

        getView().updateDelayTakeText(preferredLvl);

        SelfieSettings.setCameraCaptureDelay(preferredLvl);
    }

    @Override
    public void toggleTouchTake() {
        if (!isViewAttached()
                || getController() == null) {
            return;
        }
        CameraManager cameraManager = getController().getCameraManager();
        if (cameraManager == null) {
            return;
        }

        // 控制层
        CameraStateService stateService = cameraManager.getStateService();
        if (stateService == null) {
            return;
        }
        // Touch capture is flipped from the state service's current value, not from the stored
        // setting.
        boolean enable = !stateService.isTouchTakeEnabled();
        stateService.setTouchTakeEnabled(enable);

        // 视图层
        getView().setTouchTakeText(enable);

        // 持久层
        SelfieSettings.setCaptureByTouch(enable);
    }

    public boolean isVideoMode() {
        // False without a controller, which toggleFlashMode then treats as photo mode.
        if (getController() == null) {
            return false;
        }
        return getController().isVideoMode();
    }

    @Override
    public void toggleFlashMode() {
        if (getController() == null) {
            return;
        }

        CameraManager cameraManager = getController().getCameraManager();
        // Nothing changes until the camera is ready.
        if (cameraManager == null
                || !cameraManager.isCameraReady()) {
            return;
        }

        // In video mode TORCH becomes OFF. With the camera not opened, ON becomes TORCH. When
        // opened, TORCH becomes OFF. Any other mode passes unchanged.
        // Each tap turns the light on when it is off, and off otherwise.
        CameraDelegater.FlashModeEnum mode = cameraManager.getStateService().getFlashMode() == CameraDelegater.FlashModeEnum.OFF
                ? CameraDelegater.FlashModeEnum.ON : CameraDelegater.FlashModeEnum.OFF;
        if (isVideoMode()) {
            // Video mode
            if (mode == CameraDelegater.FlashModeEnum.TORCH) {
                mode = CameraDelegater.FlashModeEnum.OFF;
            }
        } else if (!cameraManager.getDelegater().isCameraOpened()) {
            // Camera not open, just camera light.
            if (mode == CameraDelegater.FlashModeEnum.ON) {
                mode = CameraDelegater.FlashModeEnum.TORCH;
            }
        } else if (mode == CameraDelegater.FlashModeEnum.TORCH) {
            mode = CameraDelegater.FlashModeEnum.OFF;
        }

        // The state service stores the mode only when the delegater accepts it, so a refused
        // change leaves the stored flash mode as it was.
        if (cameraManager.getDelegater().setFlashMode(mode)) {
            cameraManager.getStateService().setFlashMode(mode);
        }
    }

    public boolean isFromXunFei() {
        return SelfieLaunchHelper.isFromXunFei();
    }

    @Override
    public MTCamera getCamera() {
        if (getController() == null || getController().getCameraManager() == null
                || getController().getCameraManager().getDelegater() == null) {
            return null;
        }
        // Null when the controller, camera manager or delegater is missing.
        return getController().getCameraManager().getDelegater().getCamera();
    }

    @Override
    public boolean isFrontFlashSupported() {
        return SelfieSettings.isSupportFrontFlash();
    }

    /**
     * The XunFei flow records at the size it asked for, so the ratio cannot be changed there.
     */
    @Override
    public boolean shouldHideAspectRatio() {
        return isFromXunFei();
    }

    /**
     * Shows the stored delay and touch-take settings again and reloads the album thumb.
     */
    @Override
    public void refreshSettings() {
        if (!isViewAttached()) {
            return;
        }
        // Delay and touch values are read back through the getters, so missing camera parts show 0
        // and off. The album thumb refreshes only if it is already shown.
        getView().updateDelayTakeText(getDelayTakeSeconds());
        getView().setTouchTakeText(isTouchTakeEnabled());
        refreshAlbumThumb(false);
    }

    @Override
    public void switchCamera() {
        if (getController() != null) {
            getController().switchCamera();
        }
    }

    @Override
    public void setPolaroidMode(boolean enabled) {
        polaroidMode = enabled;
    }

    @Override
    public void setSaving(boolean saving) {
        this.saving = saving;
    }
}

/*
 * Drives the save step of a recorded selfie video. saveVideo fills a VideoRecordSaveModel with the
 * audio choices and fresh output paths, then hands those paths to the view. setSaveState records
 * the outcome, adds a saved file to the media library on a worker thread, and returns the model
 * through onSaveResult. One model object lasts across repeated saves and across instance-state
 * saves, so a later saveVideo call can skip work when the model reports nothing new to save. Both
 * entry points do nothing while no view is attached.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.common.helper.StoragePaths;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.MediaUtils;
import com.renvozo.oxygen.framework.common.util.PathUtils;
import com.renvozo.oxygen.selfie.contract.ITakeModeVideoConfirmContract;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordBean;
import com.renvozo.oxygen.selfie.data.entity.VideoRecordSaveModel;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;
import com.renvozo.webview.utils.ThreadUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 拍照模式下确认预览和保存的 Presenter
 */

public class VideoConfirmPresenter extends ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter {
    /**
     * Source of the watermark flag used for analytics and of the output width and height returned
     * by getBitmapSize.
     */
    public VideoRecordBean videoRecord;
    /**
     * 保存得到的结果数据 bean.
     */
    private VideoRecordSaveModel saveModel;
    /**
     * 保存结果方式类型：一键式分享、仅保存
     */
    private ITakeModeVideoConfirmContract.SaveResultTypeEnum saveResultType;

    public VideoConfirmPresenter(VideoRecordBean videoRecord) {
        super();
        this.videoRecord = videoRecord;
    }

    @Override
    public void saveInstanceState(Bundle state) {
        // The model exists only after saveVideo() has run once, so before that restoreInstanceState() finds
        // nothing to restore.
        if (saveModel != null) {
            state.putSerializable("KEY_SAVE_RESULT", saveModel);
        }
    }

    @Override
    public void saveVideo(ITakeModeVideoConfirmContract.SaveResultTypeEnum saveResultType, boolean originalVolume, String bgMusic) {
        if (!isViewAttached()) {
            return;
        }
        // Kept in a field so that setSaveState, which can run later, passes the same result type
        // to onSaveResult.
        this.saveResultType = saveResultType;

        ITakeModeVideoConfirmContract.TakeModeVideoConfirmView view = getView();


        // The first call creates the model. Later calls ask it first, and when it reports no need
        // to save again they go straight to setSaveState with the earlier saved flag instead of
        // building new paths.
        if (saveModel == null) {
            saveModel = new VideoRecordSaveModel();
        } else {
            if (!saveModel.isNeedSaveVideo()) {
                setSaveState(false, saveModel.isHasSaveVideo());
                return;
            }
        }

        // 分析统计
        if (saveResultType == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW) {
            SelfieAnalytics.getStats().saveMode = "确认保存";
        } else if (saveResultType == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE) {
            SelfieAnalytics.getStats().saveMode = "分享并保存";
        }
        if (this.videoRecord != null) {
            SelfieAnalytics.getStats().watermarkUsed =
                    SelfieAnalytics.watermarkText(videoRecord.mIsAtmosphereWithTime);
        }

        // 更新model数据
        saveModel.setOrignalVolumStatus(originalVolume);
        saveModel.setBgMusicPath(bgMusic);

        // 计算路径
        String dir;
        // The output directory depends on the device vendor: one source for Meizu, another for
        // Vivo, and for all other devices the shared save directory with a separator appended
        // here.
        if (DeviceUtil.isMeizu()) {
            dir = PathUtils.getVideoDir();
        } else {
            if (DeviceUtil.isVivo()) {
                dir = PathUtils.getCameraDir();
            } else {
                dir = StoragePaths.getSaveDirectory() + File.separator;
            }
        }
        // The video path is rebuilt on every save that gets this far, unlike the first-frame path
        // below, which is kept once set.
        saveModel.setVideoSavePath(dir + StoragePaths.createVideoName());
        // 不生成第一帧缩略图
        boolean noNeedFirstFrame = !TextUtils.isEmpty(saveModel.getVideoFirstFrameSavePath());
        // The thumbnail path is created only while it is empty. When it already exists, the view
        // receives an empty string in its place.
        if (!noNeedFirstFrame) {
            saveModel.setVideoFirstFrameSavePath(StoragePaths.VideoPaths.getFrameThumbDirectory() + File.separator + System.currentTimeMillis() + "_FIRST_FRAME_FILE_NAME" + ".thumb");
        }

        // 执行保存操作（输出到保存的路径）
        view.setVideoPaths(saveModel.getVideoSavePath(), noNeedFirstFrame ? "" : saveModel.getVideoFirstFrameSavePath());
    }

    @Override
    public void setSaveState(boolean saveSuccess, boolean needAddNative2DB) {
        if (!isViewAttached()) {
            return;
        }
        ITakeModeVideoConfirmContract.TakeModeVideoConfirmView view = getView();

        if (saveModel != null) {
            // The success flag is written first and read back, so the saved-state update,
            // analytics and media scan run only when the model regards this save as successful.
            saveModel.setResaveVideo(saveSuccess);
            if(saveModel.isResaveVideo()){
                saveModel.setHasSaveVideo(needAddNative2DB);//更新保存状态
                //将本地视频文件添加到媒体库中
                if (needAddNative2DB) {
                    // 统计保存
                    SelfieAnalytics.reportSavePhotoEvent("savevideo_action");

                    SelfieAnalytics.reportSavePhoto("savevideo_effect_value");
                    // The existence check and the scan run on a worker thread. The path is handed
                    // to the media scanner only if the file exists at that moment.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (FileUtils.isFileExist(saveModel.getVideoSavePath())) {
                                MediaUtils.scanFile(saveModel.getVideoSavePath());
                            }
                        }
                    });

                }else{
                    // Reached when the save succeeded but needAddNative2DB is false; the user then
                    // sees the save-failed message.
                    view.showToast(OxygenApplication.getApplication().getResources().getString(R.string.selfie_camera_confirm_save_fail));
                }
            }

            // Runs whether or not the save succeeded. With no model (saveVideo never ran and
            // nothing was restored), the view gets no callback.
            view.onSaveResult(saveModel, saveResultType);
        }

    }

    @Override
    public void restoreInstanceState(Bundle state) {
        // Reads the key written by saveInstanceState. A missing value or one of another type fails
        // the instanceof test and leaves the current model in place.
        Serializable serializable = state.getSerializable("KEY_SAVE_RESULT");
        if (serializable instanceof VideoRecordSaveModel) {
            saveModel = (VideoRecordSaveModel) serializable;
        }
    }

    @Override
    public int[] getBitmapSize() {
        // Returns the recorded output width and height, in that order.
        return new int[]{videoRecord.mOutputWidth, videoRecord.mOutputHeight};
    }
}

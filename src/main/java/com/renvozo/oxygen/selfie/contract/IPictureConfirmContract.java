package com.renvozo.oxygen.selfie.contract;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.processor.PictureConfirmProcessor;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;

/**
 * 拍照确认页面Contract.
 *
 */
public interface IPictureConfirmContract {

    /**
     * TO_H5 has no label in SelfieLabels.getSaveActionLabel.
     */
    enum ActionAfterSaveImageEnum {
        TO_CONTINUE, // 继续
        TO_SHARE, // 分享
        TO_H5
    }

    /**
     * Presenter for the confirm page. It also receives the processor's callbacks through
     * getProcessor.
     */
    abstract class PictureConfirmPresenter extends MvpPresenter<PictureConfirmView> implements PictureConfirmProcessor.Callback{

        private PictureConfirmProcessor processor;

        public abstract void updateBlur(BlurBean blurBean);

        public abstract void setBlurAlpha(int alpha);

        public abstract void applyBlur(BlurBean blurBean);

        public abstract void clearBlur();

        public abstract void setSaveType(int saveType);

        public abstract void onActionAfterSave(ActionAfterSaveImageEnum actionAfterSaveImageEnum);

        public abstract void onShareClick();

        public abstract boolean isBlurEnabled();

        public abstract boolean isSaveInProgress();

        public abstract BlurBean getCurrentBlur();

        public abstract void initialize();

        public abstract void saveState(Bundle outState);

        public abstract void restoreState(Bundle savedState);

        public abstract void release();

        public abstract void reloadBitmap();

        public abstract void saveImage();

        /**
         * Fetched lazily from ProcessorManager and cached. This presenter is registered as the
         * listener only when the cast first succeeds.
         */
        @Nullable
        public PictureConfirmProcessor getProcessor() {
            if (null != processor) {
                return processor;
            }

            // Once a processor is cached, a later change in ProcessorManager is not picked up.
            ImageCacheManager processorImpl = ProcessorManager.getInstance().getProcessor();
            if (processorImpl instanceof PictureConfirmProcessor) {
                processor = (PictureConfirmProcessor) processorImpl;
                processor.setListener(this);
            }
            return processor;
        }
    }

    interface PictureConfirmView extends MvpView {
        void showLoading();

        void hideLoading();

        void setLoading(boolean isLoading);

        void setPreviewSize(int[] previewSize);

        void showBitmap(Bitmap bitmap);

        void showBlurPanel();

        void hideBlurPanel();

        void showShareDialog();

        /**
         * The save action is reported together with whether the save succeeded.
         */
        void onSaveResult(ActionAfterSaveImageEnum actionAfterSaveImageEnum, ImageSaveInfo imageSaveInfo, boolean success);

        Intent buildResultIntent();

        boolean confirmExit(boolean hasResult);

        void finishView();

        void postToView(Runnable task);
    }
}

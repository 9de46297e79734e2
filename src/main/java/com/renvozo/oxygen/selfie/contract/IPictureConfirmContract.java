/*
 * Declares the photo confirm page's presenter and view. The presenter edits blur and alpha,
 * follows the page lifecycle, saves and restores state, and saves the image with an action that
 * says where the user goes next. The view gets the result through onImageSaved with that same
 * action. getProcessor lazily takes the shared processor from ProcessorManager and registers the
 * presenter as its callback.
 */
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
     * The action taken after saving; SelfieLabels has labels only for TO_CONTINUE and TO_SHARE.
     */
    enum ActionAfterSaveImageEnum {
        TO_CONTINUE, // 继续
        TO_SHARE, // 分享
        TO_H5
    }

    abstract class PictureConfirmPresenter extends MvpPresenter<PictureConfirmView> implements PictureConfirmProcessor.Callback{

        /**
         * Cached processor, filled by the first getProcessor call that finds one of the right
         * type.
         */
        private PictureConfirmProcessor processor;

        public abstract void setCurrentBlur(BlurBean blurBean);

        public abstract void adjustAlpha(int alpha);

        public abstract void selectBlur(BlurBean blurBean);

        public abstract void onViewClick(int viewId);

        /**
         * False while the picture is not ready, so back is held until it is.
         */
        public abstract boolean canGoBack();

        /**
         * True when the picture is shown as captured (particle effects), where no blur can be
         * rendered.
         */
        public abstract boolean isBlurUnsupported();

        public abstract BlurBean getCurrentBlur();

        public abstract void onStart();

        public abstract void onPause();

        public abstract void onFragmentPause();

        public abstract void onFragmentDestroyView();

        public abstract void onEnterBlur();

        public abstract void onLeaveBlur();

        public abstract void saveState(Bundle outState);

        public abstract void restoreState(Bundle savedState);

        public abstract void saveImage(ActionAfterSaveImageEnum actionAfterSaveImageEnum);

        @Nullable
        public PictureConfirmProcessor getProcessor() {
            // Once a processor is cached, it is returned without asking the manager again.
            if (null != processor) {
                return processor;
            }

            ImageCacheManager processorImpl = ProcessorManager.getInstance().getProcessor();
            // If the manager's processor is missing or of another type, nothing is cached and null
            // is returned, so a later call tries again.
            if (processorImpl instanceof PictureConfirmProcessor) {
                processor = (PictureConfirmProcessor) processorImpl;
                // The listener is set only when a processor is cached, so the presenter registers
                // once for each processor it keeps.
                processor.setListener(this);
            }
            return processor;
        }
    }

    interface PictureConfirmView extends MvpView {
        void showLoadingDialog();

        void dismissLoadingDialog();

        void showSureLoading();

        void onBitmapSizeChanged(int[] size);

        void updateDisplayImage(Bitmap bitmap);

        void setFilterEnabled(boolean enabled);

        void onBlurClicked();

        void onShareClicked();

        void onNextStep();

        /**
         * The save action is reported together with whether a failed save shows its tip.
         */
        void onImageSaved(ActionAfterSaveImageEnum actionAfterSaveImageEnum, ImageSaveInfo imageSaveInfo, boolean showTip);

        Intent getActivityIntent();

        boolean onBackPressed(boolean fromUser);

        void runInHost(Runnable task);
    }
}

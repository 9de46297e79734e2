/*
 * Drives the photo confirmation screen. It shows the captured image, applies blur choices through
 * the PictureConfirmProcessor, and saves or hands off the result for the continue, share and H5
 * actions. Work that needs the final image is gated on imageReady, which onResult sets. Until
 * then, back, alpha and save requests are parked as a single pendingAction, which onResult runs
 * after it shows the bitmap. The sticky IndexFlagPair event, received once onStart registers,
 * refreshes the preview, may save the original photo, sets up the H5 Defocus blur and
 * reinitialises the processor. saveState and restoreState carry originalSaved and the processor
 * state across recreation.
 */
package com.renvozo.oxygen.selfie.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.ad.util.AspectRatios;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskCallback;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.selfie.data.NativeOxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;
import com.renvozo.oxygen.selfie.contract.IPictureConfirmContract;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.helper.MaterialDownLoadCenter;
import com.renvozo.oxygen.selfie.processor.CameraDataImpl;
import com.renvozo.oxygen.selfie.processor.DiskImageSaver;
import com.renvozo.oxygen.selfie.processor.ImageSaveManager;
import com.renvozo.oxygen.selfie.processor.PictureConfirmProcessor;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ICameraData;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.constant.SelfieLabels;
import com.renvozo.oxygen.selfie.util.SelfieAnalytics;
import com.renvozo.oxygen.state.IndexFlagPair;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片确认界面，对应 IPictureConfirmContract.PictureConfirmPresenter
 *
 */
public class PictureConfirmPresenter extends IPictureConfirmContract.PictureConfirmPresenter {

    /**
     * Makes updateDisplayBitmap do its work only once per presenter instance; it is never reset.
     */
    private boolean loaded = false;
    /** 原始照片的保存状态 */
    private boolean originalSaved;

    /**
     * The blur being edited. getCurrentBlur builds it lazily, adjustAlpha changes its alpha in
     * place, and the H5 branch of the event handler replaces it.
     */
    private BlurBean currentBlur;
    /**
     * Set by onResult and never reset here, so after the first bitmap every deferred path
     * runs its work straight away.
     */
    private boolean imageReady;

    /**
     * Last blur chosen through selectBlur. recordSaveStats falls back to currentBlur when this is
     * null and keeps that fallback here.
     */
    private BlurBean selectedBlur;

    /**
     * At most one action waits for the image. While it is set, clicks are ignored and repeated
     * deferrals are dropped. onResult runs it once and then clears it.
     */
    private Runnable pendingAction;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Every sticky event is dropped first, so the register call in onStart cannot replay an
        // IndexFlagPair posted before recreation.
        EventBus.getDefault().removeAllStickyEvents();
        // Defaults to false, so a bundle without the key lets the original photo be saved again.
        originalSaved = savedInstanceState.getBoolean("KEY_IS_ORIGINAL_SAVED", false);
        ProcessorManager.getInstance().restoreState(savedInstanceState);
        if (getProcessor() != null) {
            getProcessor().restoreFromBundle();
        }
    }

    @Override
    public void setCurrentBlur(BlurBean currentBlur) {
        this.currentBlur = currentBlur;
    }

    @Override
    public void runOnRender(Runnable runnable) {
        getView().runInHost(runnable);
    }

    @Override
    public void onViewClick(final int btnType) {
        if (!isViewAttached()) {
            return;
        }
        // While an action waits for the image, every button click is ignored.
        if (pendingAction != null) {
            return;
        }
        switch (btnType) {
            case R.id.ll_selfie_picture_confirm_share:
                getView().onShareClicked();
                break;
            case R.id.ll_selfie_picture_confirm_blur:
                getView().onBlurClicked();
                break;
            case R.id.ll_selfie_picture_confirm_back:
                // Before the first image arrives, back shows a loading dialog and is deferred
                // instead of leaving at once.
                if (canGoBack()) {
                    getView().onBackPressed(true);
                } else {
                    getView().showLoadingDialog();
                    // Run later from onResult. The view may detach before the image arrives,
                    // so attachment is checked again.
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().dismissLoadingDialog();
                            getView().onBackPressed(true);
                        }
                    };
                }
                break;
            case R.id.rl_btn_sure:
                getView().onNextStep();
                break;
        }
    }

    @Override
    public void onFragmentDestroyView() {
        EventBus.getDefault().unregister(this);
        if (getProcessor() != null) {
            // The processor is released before ProcessorManager drops it.
            getProcessor().release();
        }
        ProcessorManager.getInstance().releaseProcessor();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        // Uses the same key that restoreState reads.
        savedInstanceState.putBoolean("KEY_IS_ORIGINAL_SAVED", originalSaved);
        if (getProcessor() != null) {
            getProcessor().saveState(savedInstanceState);
        }
    }

    @Override
    public void onResult(Bitmap bitmap) {
        if (!isViewAttached()) {
            return;
        }
        // When an action is waiting, the dialog it opened stays up and dismissal is left to that
        // action.
        if (pendingAction == null) {
            getView().dismissLoadingDialog();
        }
        // Set before the bitmap check, so even a null or recycled bitmap makes canGoBack true. In
        // that case the pending action is neither run nor cleared.
        imageReady = true;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        getView().updateDisplayImage(bitmap);
        if (pendingAction != null) {
            // The action re-enters back handling, adjustAlpha or saveImage, which now pass their
            // canGoBack checks. The field is cleared only after the run, so clicks stay ignored
            // while it executes.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onPause() {
        SelfieAnalytics.resetStats();
        if (getProcessor() != null) {
            getProcessor().release();
        }
    }

    @Override
    public void onStart() {
        // Registered before the attachment check. Because the subscriber is sticky, registering
        // delivers the last IndexFlagPair at once. onFragmentDestroyView unregisters it.
        EventBus.getDefault().register(this);

        if (!isViewAttached()) {
            return;
        }
        // updateDisplayBitmap is guarded by loaded, so calls from here and from the event handler
        // do its work once.
        updateDisplayBitmap();
    }

    @Override
    public void adjustAlpha(final int alpha) {
        if (!isViewAttached()) {
            return;
        }
        if (currentBlur == null) {
            return;
        }
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null) {
            return;
        }
        // Before the image is ready, only the first deferred alpha change is kept. For example,
        // calls with 30 and then 60 before onResult end up applying 30, because the second call
        // sees the waiting action and returns.
        if (!canGoBack()) {
            if (pendingAction != null) {
                return;
            }
            getView().showLoadingDialog();
            // Dismisses the dialog it opened and then repeats the call with the captured alpha,
            // which now passes the canGoBack check.
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    getView().dismissLoadingDialog();
                    adjustAlpha(alpha);
                }
            };
            return;
        }
        // Clearing the save info makes the next saveImage build a new output instead of reusing
        // one saved with the old blur.
        processor.setSaveInfo(null);
        currentBlur.setAlpha(alpha);
        // The dialog is shown only when applyBlur returns true. With no pending action, onResult
        // dismisses it.
        if (processor.applyBlur(currentBlur)) {
            getView().showLoadingDialog();
        }
    }

    @Override
    public void selectBlur(BlurBean blurBean) {
        if (!isViewAttached()) {
            return;
        }
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null) {
            return;
        }
        // Same rule as adjustAlpha: changing the blur discards any earlier save info.
        processor.setSaveInfo(null);
        this.selectedBlur = blurBean;
        MaterialDownLoadCenter.setItemForActivity(blurBean, getActivityType());
        if (processor.applyBlur(blurBean)) {
            getView().showLoadingDialog();
        }
    }

    @Override
    public void onFragmentPause() {
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.onReset();
    }

    @Override
    public void saveImage(final IPictureConfirmContract.ActionAfterSaveImageEnum action) {
        if (!isViewAttached()) {
            return;
        }
        PictureConfirmProcessor processor = getProcessor();
        // With no processor, the view is told at once, with null info and true as the third
        // argument.
        if (processor == null) {
            getView().onImageSaved(action, null, true);
            return;
        }
        // A successful earlier save is reused without saving again. Blur changes clear the save
        // info and so force a new save.
        if (getProcessor().getSaveInfo() != null && getProcessor().getSaveInfo().isSaveSuccessful()) {
            getView().onImageSaved(action, getProcessor().getSaveInfo(), false);
            return;
        }

        // Shown before the canGoBack check, so a deferred save keeps the sure-loading state until
        // onResult reruns it.
        getView().showSureLoading();
        // Only one deferred save is kept. onResult later calls saveImage again with the same
        // action.
        if (!canGoBack()) {
            if (pendingAction != null) {
                return;
            }
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    saveImage(action);
                }
            };
            return;
        }
        // Stats and the failure record run only on the path that really saves, not for cached or
        // deferred results.
        recordSaveStats(action);
        ImageSaveManager.getInstance().recordFailure();

        // TO_CONTINUE saves in the background and reports back at once with the current save info.
        // Other actions build the save info in a SyncTask and report when it finishes.
        if (action == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE) {
            //异步保存图片
            if (getProcessor() != null && getProcessor().getDataHolder() != null) {
                ImageSaveManager.getInstance().saveAsync(getProcessor().getDataHolder().getOriginalBitmap(),
                        AppSettings.getAutoAddWatermark() && !isTimeEffectEnabled());
                // The native preview is cleared after the original bitmap has been passed to
                // saveAsync.
                getProcessor().getDataHolder().setNativePreview((NativeBitmap) null);
            }
            getView().onImageSaved(action, getProcessor().getSaveInfo(), false);
        } else {
            TaskManager.getInstance().submit(new SyncTask("PictureConfirmPresenter - doSaveImage") {

                @Override
                public Object execute() {
                    // TO_SHARE runs applyStackBlur before the save info is built.
                    if (action == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE) {
                        getProcessor().applyStackBlur();
                    }
                    if (action == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_H5) {
                        Intent intent = getView().getActivityIntent();
                        if (intent != null) {
                            NativeBitmap nativeBitmap = getProcessor().getDataHolder().getOriginalBitmap();
                            if (BitmapUtils.isValid(nativeBitmap)) {
                                // A crop ratio of 1 is passed to AspectRatios when the intent has
                                // no such extra.
                                int ratio = intent.getIntExtra("EXTRA_KEY_CROP_RATIO", 1);
                                int[] ints = AspectRatios.getAspectRatio(ratio);
                                // Both ratios are height over width, so ints[0] plays the width
                                // role and ints[1] the height role. For example, a 1000x1500
                                // bitmap gives 1.5, and a pair {2, 3} also gives 1.5, so no crop
                                // is made.
                                float targetRatio = ints[1] * 1.0f / ints[0];
                                float sourceRatio = nativeBitmap.getHeight() * 1.0f / nativeBitmap.getWidth();
                                // The 0.001 tolerance stops float rounding from cropping an image
                                // that already matches. On a mismatch, cropBitmap is given the
                                // bitmap and the pair, and the same bitmap object is then set as
                                // native preview.
                                if (Math.abs(sourceRatio - targetRatio) > 0.001f) {
                                    BitmapUtils.cropBitmap(nativeBitmap, ints[0], ints[1]);
                                    getProcessor().getDataHolder().setNativePreview(nativeBitmap);
                                }
                            }
                        }
                    }
                    // The watermark flag is true only when auto-watermark is on and no time effect
                    // is active.
                    return getProcessor()
                            .buildSaveInfo(AppSettings.getAutoAddWatermark() && !isTimeEffectEnabled());
                }
            }, new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // A result of any other type leaves the existing save info in place.
                    if (result instanceof ImageSaveInfo) {
                        ImageSaveInfo info = (ImageSaveInfo) result;
                        getProcessor().setSaveInfo(info);
                    }
                    getView().onImageSaved(action, getProcessor().getSaveInfo(), true);
                }

                @Override
                public void onFailure() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Failure reports whatever save info the processor holds, which may be null
                    // after a blur change cleared it.
                    getView().onImageSaved(action, getProcessor().getSaveInfo(), true);
                }
            });
        }
    }

    private void recordSaveStats(IPictureConfirmContract.ActionAfterSaveImageEnum action) {
        SelfieAnalytics.getStats().saveMode = SelfieLabels.getSaveActionLabel(action);
        SelfieAnalytics.getStats().watermarkUsed = SelfieAnalytics.watermarkText(isTimeEffectEnabled());
        // When no blur was picked explicitly, currentBlur counts as the selection, and that choice
        // stays in selectedBlur for later saves.
        if (selectedBlur == null) {
            selectedBlur = currentBlur;
        }
        // With no blur, only beautyUsage is set, to 0. An original blur clears beautyEffect but
        // leaves beautyUsage as it was.
        if (selectedBlur == null) {
            SelfieAnalytics.getStats().beautyUsage = 0;
        } else if (selectedBlur.isOriginal()) {
            SelfieAnalytics.getStats().beautyEffect = null;
        } else {
            SelfieAnalytics.getStats().beautyEffect = selectedBlur.getID();
            SelfieAnalytics.getStats().beautyUsage = selectedBlur.getAlpha();
        }
        SelfieAnalytics.reportSavePhotoEvent("savephoto_action");
        SelfieAnalytics.reportSavePhoto("savephoto_effect_value");
    }

    private MaterialDownLoadCenter.ActivityEnum getActivityType() {
        return MaterialDownLoadCenter.ActivityEnum.SELFIE;
    }


    @Override
    public boolean canGoBack() {
        // True once any onResult call has run while the view was attached, whatever bitmap it
        // carried.
        return imageReady;
    }

    @Override
    public BlurBean getCurrentBlur() {
        // Built lazily from the suit's Defocus item as it is at the first call. Later calls return
        // the same object even if the suit changes.
        if (currentBlur == null) {
            currentBlur = new BlurBean();
            OxygenSuitItemBean itemBean = getDefocusItem();
            if (itemBean != null) {
                currentBlur.setID(itemBean.getId());
                currentBlur.setAlpha(itemBean.getAlpha());
                currentBlur.setType(itemBean.getType());
            } else {
                // 没有 Defocus 配置时使用默认值
                currentBlur.setID("DF001");
                currentBlur.setAlpha(0);
                currentBlur.setType("Defocus");
            }
        }
        return currentBlur;
    }

    @Override
    public void onLeaveBlur() {
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null) {
            return;
        }
        // Counterpart of onEnterBlur; with no processor, both do nothing.
        processor.reloadGlResources();
    }

    @Override
    public void onEnterBlur() {
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.pausePresenter();
    }

    @Override
    public boolean isBlurUnsupported() {
        // No processor counts as supported; otherwise the processor's particle check decides.
        if (getProcessor() == null) {
            return false;
        }
        return getProcessor().shouldUseParticles();
    }

    public void updateDisplayBitmap() {
        if (loaded) {
            return;
        }
        // Returns without setting loaded, so a later call from onStart or the event handler tries
        // again.
        if (getProcessor() == null || getProcessor().getDataHolder() == null) {
            return;
        }
        // added for h5 business
        OxygenSuitItemBean defocus = getDefocusItem();
        // The H5 post flow with a non-original, non-zero Defocus shows loading; onResult
        // hides it.
        if (defocus != null
                && !defocus.isOriginal()
                && defocus.getAlpha() != 0
                && SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            getView().showLoadingDialog();
        }

        // Falls back to the thumbnail when the preview is missing or recycled. The size is sent
        // only if the chosen bitmap passes isAvailable.
        Bitmap previewBitmap = getProcessor().getDataHolder().getPreviewBitmap();
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            previewBitmap = getProcessor().getDataHolder().getThumbnail();
        }
        if (com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(previewBitmap)) {
            getView().onBitmapSizeChanged(
                    new int[]{previewBitmap.getWidth(), previewBitmap.getHeight()}
            );
        }
        // Filter enabling follows the same watermark rule that saving uses.
        getView().setFilterEnabled(
                AppSettings.getAutoAddWatermark() && !isTimeEffectEnabled()
        );
        loaded = true;
    }

    public boolean isTimeEffectEnabled() {
        PictureConfirmProcessor processor = getProcessor();
        if (processor == null || getProcessor().getDataHolder() == null) {
            return false;
        }
        ICameraData cameraData = getProcessor().getDataHolder().getCameraData();
        if (!(cameraData instanceof CameraDataImpl)) {
            return false;
        }
        CameraDataImpl data = (CameraDataImpl) cameraData;
        OxygenSuitBean bean = data.getOxygenSuitBean();
        // A selected suit that is neither original nor real original decides by its native isTime
        // flag alone, and a missing native suit gives false. Otherwise the atmosphere map's Time
        // entry decides.
        if (bean != null && !bean.isOriginal() && !bean.isRealOriginal()) {
            if (bean.getNativeOxygenSuitBean() != null) {
                return bean.getNativeOxygenSuitBean().getIsTime();
            }
            return false;
        }
        Map<String, OxygenSuitItemBean> map = data.getAtmosphereItemMap();
        if (map == null) {
            return false;
        }
        // For example, a map with no Time key, or with an original Time item, gives false.
        OxygenSuitItemBean itemBean = map.get("Time");
        return (itemBean != null && !itemBean.isOriginal());
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(IndexFlagPair value) {
        if (!isViewAttached()) {
            return;
        }
        // Events with a false flag are ignored entirely.
        if (!value.getFlag()) {
            return;
        }
        if (getProcessor() == null || getProcessor().getDataHolder() == null) {
            return;
        }
        // Only a value of 2 refreshes the display from the preview bitmap and may save the
        // original photo.
        if (value.getValue() == 2) {
            getView().updateDisplayImage(getProcessor().getDataHolder().getPreviewBitmap());
            // 保存原始的照片
            if (!originalSaved && AppSettings.getSaveOriginalImage()) {
                // Runs on a pool thread. originalSaved takes the saver's result, so a failed save
                // lets a later value-2 event try again.
                TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask(
                        "PictureConfirmPresenter - SaveOriginalImage") {
                    @Override
                    public void execute() {
                        // The data holder is read again when the task runs, and a null holder
                        // skips the save.
                        ImageDataHolder dataHolder = getProcessor().getDataHolder();
                        if (dataHolder == null) {
                            return;
                        }
                        NativeBitmap bitmap = dataHolder.getEffectBitmap();
                        DiskImageSaver saver = new DiskImageSaver();
                        originalSaved = saver.saveNativeBitmapToDisk(bitmap);
                    }
                });
            }
        }
        // Runs for every flagged event, not only value 2; loaded limits it to one effective run.
        updateDisplayBitmap();
        if (!BitmapUtils.isValid(getProcessor().getDataHolder().getEffectBitmap())) {
            // 如果 bitmap 无效，什么也不能干
            return;
        }
        // added for h5 business
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            // In the H5 post flow, the blur is rebuilt from the Defocus item with an alpha of 40
            // and replaces any earlier currentBlur.
            OxygenSuitItemBean defocus = getDefocusItem();
            if (defocus != null) {
                currentBlur = new BlurBean();
                currentBlur.setID(defocus.getId());
                currentBlur.setAlpha(40);
                currentBlur.setType(defocus.getType());
                getProcessor().updateBlur(currentBlur);
            }
        }
        // initPresenter runs when blur is supported, and for value 2 in any case.
        if (!isBlurUnsupported() || value.getValue() == 2) {
            // 如果相机的效果还没加载完毕，在当前页面重新初始化
            getProcessor().initPresenter();
        }
    }

    /**
     * Returns null at the first missing link: processor, data holder, CameraDataImpl data, suit,
     * native suit or Defocus item.
     */
    public OxygenSuitItemBean getDefocusItem() {
        if (getProcessor() == null || getProcessor().getDataHolder() == null) {
            return null;
        }
        ICameraData cameraData = getProcessor().getDataHolder().getCameraData();
        if (!(cameraData instanceof CameraDataImpl)) {
            return null;
        }
        CameraDataImpl data = (CameraDataImpl) cameraData;
        OxygenSuitBean oxygenSuitBean = data.getOxygenSuitBean();
        if (oxygenSuitBean == null) {
            return null;
        }
        NativeOxygenSuitBean nativeSuitBean = oxygenSuitBean.getNativeOxygenSuitBean();
        if (nativeSuitBean == null) {
            return null;
        }
        OxygenSuitItemBean itemBean = nativeSuitBean.getDefocus();
        if (itemBean == null) {
            return null;
        }
        return itemBean;
    }
}

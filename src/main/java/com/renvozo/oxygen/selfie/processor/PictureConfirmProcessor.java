/*
 * Runs the confirm preview of one captured picture. It holds the camera data through the
 * ImageCacheManager base class and builds a SelfieProcessor presenter configured from
 * CameraDataImpl. Results go back to Callback: initPresenter calls initProcessor, the presenter
 * calls onReady, onReady calls processPicture, and the bitmap arrives through onBitmapReady and
 * onResult. In particle mode it skips the presenter and posts the stored preview bitmap instead.
 * To survive recreation, storeData writes the preview bitmaps and face data to cache files, and
 * saveState writes the camera data, the save result and the reload flag to a Bundle.
 * restoreFromBundle reads all of these back, and reloadGlResources then reprocesses as needed.
 */
package com.renvozo.oxygen.selfie.processor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.task.SyncTask;
import com.renvozo.oxygen.framework.common.util.task.TaskManager;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.processor.base.ICameraData;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;
import com.renvozo.oxygen.selfie.processor.base.ImageSaver;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.state.IndexFlagPair;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 用于处理单张图片预览时的图片与美型效果的显示处理
 */

public class PictureConfirmProcessor extends ImageCacheManager implements SelfieProcessor.ProcessorListener {
    private ImageSaveInfo saveInfo = null;
    /**
     * True until onReset clears it. While false, applyBlur and reloadGlResources skip a full
     * reprocess unless it is forced.
     */
    private boolean needReloadBitmap = true;
    /**
     * Set by pausePresenter and cleared by reloadGlResources; while set, applyBlur does not touch
     * GL work.
     */
    private boolean paused = false;
    private Callback listener;
    private SelfieProcessor presenter;
    /**
     * Non-null from construction until the first reloadGlResources call; while it is set, onReady
     * skips processing.
     */
    private Bundle restoreBundle;

    public PictureConfirmProcessor() {
    }

    public PictureConfirmProcessor(Bundle savedInstanceState) {
        this.restoreBundle = savedInstanceState;
    }

    @NonNull
    @Override
    protected ImageDataHolder createDataHolder() {
        return new CameraImageProcessor();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (listener != null) {
            listener.onResult(bitmap);
        }
    }

    public void saveState(final Bundle saveInstanceState) {
        if (saveInstanceState != null && getDataHolder() != null) {
            if (getDataHolder().getCameraData() != null) {
                saveInstanceState.putSerializable("KEY_DATA_IMPL", getDataHolder().getCameraData());
            }
            if (saveInfo != null) {
                saveInstanceState.putSerializable("KEY_SAVE_RESULT", saveInfo);
            }
            saveInstanceState.putBoolean("KEY_NEED_RELOAD_BITMAP", needReloadBitmap);
        }
    }

    public void setSaveInfo(ImageSaveInfo saveInfo) {
        this.saveInfo = saveInfo;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void runOnRender(Runnable runnable) {
        if (this.listener != null) {
            this.listener.runOnRender(runnable);
        }
    }

    /**
     * Returns false when no presenter exists, or when paused and no reset is pending. After
     * onReset, the flag is set back to true and the new blur is stored. If not paused,
     * reloadGlResources then sees the flag and calls reprocessBitmap.
     */
    public boolean applyBlur(BlurBean info) {
        if (this.presenter == null) {
            return false;
        }

        if (!needReloadBitmap) {
            needReloadBitmap = true;
            this.presenter.updateBlur(info);
            if (!this.paused) {
                reloadGlResources();
            }
            return true;
        }

        if (paused) {
            return false;
        }

        return this.presenter.applyBlur(info);
    }

    @NonNull
    @Override
    protected ImageSaver createImageSaver() {
        return new DiskImageSaver();
    }

    public void updateBlur(BlurBean blurBean) {
        if (this.presenter == null) {
            return;
        }

        this.presenter.updateBlur(blurBean);
    }

    public ImageSaveInfo getSaveInfo() {
        return saveInfo;
    }

    /**
     * Safe to call more than once; a second call returns at once. Only CameraDataImpl input
     * configures the presenter with source, face data, suit, items, filter and skeleton. Any other
     * ICameraData leaves it unconfigured.
     */
    public void initPresenter() {
        if (this.presenter != null) {
            return;
        }

        this.presenter = new SelfieProcessor();
        this.presenter.setProcessorListener(this);

        ICameraData impl = getDataHolder().getCameraData();
        if (impl instanceof CameraDataImpl) {
            CameraDataImpl cameraDataImpl = (CameraDataImpl) impl;
            this.presenter.setImageSource(getDataHolder());
            this.presenter.setFaceData(cameraDataImpl.getPreviewFaceData());
            this.presenter.applySuit(cameraDataImpl.getOxygenSuitBean());
            this.presenter.applySuitItems(cameraDataImpl.getMakeupItemMap());
            this.presenter.updateSuitItems(cameraDataImpl.getAtmosphereItemMap());
            this.presenter.applyFilter(cameraDataImpl.getFilterBean());
            this.presenter.applySkeleton(cameraDataImpl.getSkeletonBean());
            this.presenter.setIntensity(cameraDataImpl.getDeviceOrientation());
            this.presenter.setBodyMaskEnabled(cameraDataImpl.isFrontCamera());
        }

        if (shouldUseParticles()) {
            // 粒子效果下直接使用预览效果图
            SingleTaskBuilder.of(new SingleTask("") {
                @Override
                protected void doWork() {
                    final Bitmap previewBitmap = getDataHolder().getCameraData().getPreviewAfterBitmap();
                    NativeBitmap nativeBitmap = NativeBitmap.createBitmap(previewBitmap);
                    getDataHolder().setNativePreview(nativeBitmap);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(previewBitmap);
                            }
                        }
                    });
                }
            }).start();


        } else {
            this.presenter.initProcessor();
        }
    }

    /**
     * Does nothing without a bundle or without serialized ICameraData; in that case the save
     * result and reload flag are not restored either.
     */
    public void restoreFromBundle() {
        if (this.restoreBundle == null) {
            return;
        }

        Serializable impl = this.restoreBundle.getSerializable("KEY_DATA_IMPL");
        ICameraData input = null;
        if (impl instanceof ICameraData) {
            input = (ICameraData) impl;
        }

        if (input == null) {
            return;
        }

        setCameraData(input);

        if (input instanceof CameraDataImpl) {
            final CameraDataImpl dataImpl = (CameraDataImpl) input;
            // Each cache file is optional and is reloaded only if it exists. After the reloads, an
            // IndexFlagPair with index 2 and the current processor's ready state is posted on
            // EventBus.
            TaskManager.getInstance().submit(new SyncTask("PictureConfirmPresenter-Resotre") {
                @Override
                public Object execute() {
                    String originCachePath = getOriginalCachePath();
                    String effectCachePath = getEffectCachePath();
                    String faceDataCachePath = getPreFaceDataPath();
                    if (FileUtils.isFileExist(originCachePath)) {
                        Bitmap value = CacheUtil.cache2AndroidBitmap(originCachePath);
                        dataImpl.setPreviewOriginalBitmap(value);
                    }

                    if (FileUtils.isFileExist(effectCachePath)) {
                        Bitmap value = CacheUtil.cache2AndroidBitmap(effectCachePath);
                        dataImpl.setPreviewAfterBitmap(value);
                    }

                    if (FileUtils.isFileExist(faceDataCachePath)) {
                        FaceData value = FaceData.cache2FaceData(faceDataCachePath);
                        dataImpl.setPreviewFaceData(value);
                    }

                    boolean isPictureReady = ProcessorManager.getInstance().getProcessor().isReady();
                    EventBus.getDefault().post(new IndexFlagPair(2, isPictureReady));
                    return null;
                }
            }, null);
        }

        Serializable result1 = this.restoreBundle.getSerializable("KEY_SAVE_RESULT");
        if (result1 instanceof ImageSaveInfo) {
            saveInfo = (ImageSaveInfo) result1;
        }
        // Defaults to true when the key is absent, so a restored screen reprocesses unless told
        // otherwise.
        needReloadBitmap = this.restoreBundle.getBoolean("KEY_NEED_RELOAD_BITMAP", true);
    }

    /**
     * All three files are deleted first. That way a value that is now null leaves no stale file
     * for restoreFromBundle to pick up. Then only the non-null bitmaps and face data are written.
     */
    public void storeData() {
        TaskManager.getInstance().submit(new SyncTask("ConfirmManager-StoreData") {
            @Override
            public Object execute() {
                FileUtils.deleteFile(getOriginalCachePath());
                FileUtils.deleteFile(getEffectCachePath());
                FileUtils.deleteFile(getPreFaceDataPath());
                ICameraData impl = getDataHolder().getCameraData();
                if (impl != null) {
                    if (impl.getPreviewOriginalBitmap() != null) {
                        String cachePath = getOriginalCachePath();
                        FileUtils.createFile(cachePath);
                        CacheUtil.androidBitmap2Cache(impl.getPreviewOriginalBitmap(), cachePath);
                    }
                    if (impl.getPreviewAfterBitmap() != null) {
                        String cachePath = getEffectCachePath();
                        FileUtils.createFile(cachePath);
                        CacheUtil.androidBitmap2Cache(impl.getPreviewAfterBitmap(), cachePath);
                    }
                }

                if (impl != null && impl.getPreviewFaceData() != null) {
                    FaceData faceData = impl.getPreviewFaceData();
                    String dataCachePath = getPreFaceDataPath();
                    FileUtils.createFile(dataCachePath);
                    FaceData.faceData2Cache(faceData, dataCachePath);
                }
                return null;
            }
        });
    }

    /**
     * Reports failure as a null bitmap, so Callback.onResult must accept null.
     */
    @Override
    public void onFailed() {
        if (listener != null) {
            listener.onResult((Bitmap) null);
        }
    }

    /**
     * Skipped while a restore bundle is pending, because reloadGlResources then reprocesses
     * instead.
     */
    @Override
    public void onReady() {
        if (presenter == null) {
            return;
        }
        if (restoreBundle != null) {
            return;
        }

        NativeBitmap source = getDataHolder().getEffectBitmap();
        presenter.processPicture(source);
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * The presenter is destroyed and dropped, so a later initPresenter builds a fresh one.
     */
    @Override
    public void release() {
        super.release();
        if (this.presenter != null) {
            this.presenter.destroy();
            this.presenter = null;
        }
    }

    /**
     * Clearing the flag means later work reprocesses only when the presenter is not ready or
     * applyBlur forces it.
     */
    @Override
    public void onReset() {
        super.onReset();
        this.needReloadBitmap = false;
    }

    /**
     * The first call after a restore forces a reprocess and drops the bundle, which lets onReady
     * process normally again. Otherwise a cleared flag is reset to whether the presenter is not
     * ready. For example, after onReset with a ready presenter the flag stays false, and no
     * reprocess happens.
     */
    public void reloadGlResources() {
        paused = false;
        if (restoreBundle != null) {
            needReloadBitmap = true;
            restoreBundle = null;
        }
        if (!needReloadBitmap && presenter != null) {
            needReloadBitmap = !presenter.isReady();
        }
        SelfieLogger.logDebug(">>> initGLResource mNeedReloadBitmap = " + needReloadBitmap);
        if (needReloadBitmap && presenter != null) {
            presenter.reprocessBitmap(getDataHolder().getEffectBitmap());
        }
    }

    /**
     * Releases the presenter's effect; applyBlur then returns false, or only stores the blur,
     * until reloadGlResources runs.
     */
    public void pausePresenter() {
        paused = true;
        if (presenter != null) {
            presenter.releaseEffect();
        }
    }

    /**
     * A suit that is not original decides by its own particle flag. For the original suit, it
     * looks up the "LeakLight" atmosphere item and searches the selfie atmosphere packages for a
     * node with the same id. The first match gives the answer. Any missing link in that chain
     * yields false.
     */
    public boolean shouldUseParticles() {
        ImageDataHolder holder = getDataHolder();
        if (holder == null) {
            return false;
        }
        ICameraData data = holder.getCameraData();
        if (!(data instanceof CameraDataImpl)) {
            return false;
        }
        CameraDataImpl impl = (CameraDataImpl) data;
        OxygenSuitBean oxygenSuitBean = impl.getOxygenSuitBean();
        if (oxygenSuitBean == null) {
            return false;
        }
        if (!oxygenSuitBean.isOriginal()) {
            return oxygenSuitBean.isParticles();
        }
        Map<String, OxygenSuitItemBean> itemMap = impl.getAtmosphereItemMap();
        if (itemMap == null) {
            return false;
        }
        OxygenSuitItemBean itemBean = itemMap.get("LeakLight");
        if (itemBean == null) {
            return false;
        }
        List<AtmospherePackageBean> packageList = AtmosphereModelProxy.getInstance().getDataSource(AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        if (packageList == null) {
            return false;
        }
        for (AtmospherePackageBean bean : packageList) {
            for (FoldListView.SubNode subNode : bean.subNodes) {
                if (subNode instanceof AtmosphereSuitItemBean) {
                    if (((AtmosphereSuitItemBean) subNode).getId().equals(itemBean.getId())) {
                        return ((AtmosphereSuitItemBean) subNode).getIsParticle();
                    }
                }
            }
        }
        return false;
    }

    /**
     * onResult receives null on failure; runOnRender is how the presenter gets work onto the
     * render thread.
     */
    public interface Callback {

        void onResult(Bitmap bitmap);

        void runOnRender(Runnable runnable);
    }
}

/*
 * Drives the camera's take-photo mode. It extends BaseModeHelper and forwards nearly every effect
 * setter to a SelfieSuitLoader, which holds the current suit, makeup, atmosphere, filter and
 * skeleton. When the preview state changes, it either loads the suit right away, if
 * SelfieLaunchHelper has finished loading, or registers itself as the launch listener and waits
 * for onDataReady, preparing the face-shape config on the render thread in the meantime. Skeleton
 * support is checked through SkeletonModelHelper, and the resulting config is applied on the
 * preview thread. On capture, processPictureWithFace copies the loader's state into a
 * CameraDataImpl and builds a processor; processPicture attaches a bitmap to that data, clears it
 * and posts a sticky event.
 */
package com.renvozo.oxygen.selfie.helper;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.FilterEntity;
import com.renvozo.oxygen.bean.MakeupSuitItemBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.common.component.camera.delegater.CameraDelegater;
import com.renvozo.oxygen.common.component.camera.model.SkeletonModelHelper;
import com.renvozo.oxygen.core.ARProcessor;
import com.renvozo.oxygen.core.MTFilterControl;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.camera2.CameraManager;
import com.renvozo.oxygen.selfie.data.entity.SkeletonBean;
import com.renvozo.oxygen.selfie.helper.suit.BaseSuitHelper;
import com.renvozo.oxygen.selfie.helper.suit.SelfieSuitLoader;
import com.renvozo.oxygen.selfie.processor.CameraDataImpl;
import com.renvozo.oxygen.selfie.processor.CameraImageProcessor;
import com.renvozo.oxygen.selfie.processor.PictureConfirmProcessor;
import com.renvozo.oxygen.selfie.processor.ProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.util.SelfieLogger;
import com.renvozo.oxygen.state.IndexFlagPair;

import java.util.Map;

/**
 * The four interfaces let this object be passed directly to the skeleton helper, the suit loader
 * and the launch helper as their callback.
 */
public class TakeModeHelper extends BaseModeHelper
        implements SkeletonModelHelper.ConfigCallback, SkeletonModelHelper.SupportCallback, BaseSuitHelper.Host, SelfieLaunchHelper.LaunchCallback {
    /**
     * Only while true does onFaceData keep frames; turning it off also drops the stored frame.
     */
    private boolean faceTrackingEnabled;
    /**
     * The last value passed to onStateChanged, returned by isPreviewDisabled.
     */
    private boolean previewStarted;

    /**
     * The face frame with the most faces seen while tracking was on.
     */
    private FaceData faceData;

    /**
     * Built by processPictureWithFace and consumed, then cleared, by processPicture.
     */
    private CameraDataImpl cameraData;

    @NonNull
    private SelfieSuitLoader suitLoader;

    public TakeModeHelper(CameraManager cameraManager) {
        super(cameraManager);
        // The loader receives this helper as its Host, so it can reach the render thread, the
        // renderer and the preview type.
        suitLoader = new SelfieSuitLoader(this);
    }

    private void applyEffect(String path) {
        suitLoader.setBodySlimPlist(path);
    }

    private void releaseCapture() {
        suitLoader.loadSuitAsync();
    }

    private void prepareMode() {
        suitLoader.loadFaceShapeConfig();
    }

    private void refreshEffects() {
        suitLoader.refreshRender();
    }


    private void initFace() {
        suitLoader.applyFacePart();
    }

    private void initMakeup() {
        suitLoader.refreshMakeup();
    }

    private void initFilter() {
        suitLoader.refreshAtmosphere();
    }

    public void setBeautyLevel(int progress) {
        suitLoader.setMakeupAlpha(progress);
    }

    public void setIntensity(int type, float value) {
        suitLoader.setEffectValue(type, value);
    }

    public void updateFaceLandmarks(int rotation, int accurate, float[] fp, float[] xg, int[] retype, float[] reborder) {
        suitLoader.onSkeletonDetected(rotation, accurate, fp, xg, retype, reborder);
    }

    @Override
    public void onFaceData(FaceData data) {
        super.onFaceData(data);
        if (data == null) {
            return;
        }
        if (faceTrackingEnabled) {
            // Ties replace the stored frame. Example: with 2 faces stored, a 1-face frame is
            // ignored and a 2-face frame replaces it; the count only drops after tracking is
            // switched off.
            if (faceData == null || faceData.getFaceCount() <= data.getFaceCount()) {
                faceData = data;
            }
        }
    }

    public void setAtmosphere(AtmosphereSuitItemBean suitItemBean) {
        suitLoader.setAtmosphereSuit(suitItemBean);
    }

    public void setFilter(FilterEntity bean) {
        suitLoader.setFilter(bean);
    }

    public void setMakeupSuit(MakeupSuitItemBean bean) {
        suitLoader.setMakeupSuit(bean);
    }

    public void setOxygenSuit(OxygenSuitBean bean) {
        suitLoader.setSuit(bean);
    }

    @Override
    public void runOnRender(Runnable runnable) {
        // When the controller or its listener service is missing, the runnable is dropped rather
        // than run on the current thread.
        if (runnable != null && controller != null && controller.getListenerService() != null) {
            controller.getListenerService().runOnPreviewThread(runnable);
        }
    }

    @Override
    public void onConfigReady(final String configPath) {
        runOnRender(new Runnable() {
            @Override
            public void run() {
                // The plist is set before the refresh so that the render it triggers already uses
                // the new body-slim config.
                applyEffect(configPath);
                refreshEffects();
            }
        });
    }

    public void setItemValue(String tag, int value) {
        suitLoader.setAtmosphereItemAlpha(tag, value);
    }

    @Override
    public void onStateChanged(boolean prepared) {
        super.onStateChanged(prepared);
        SelfieLogger.logDebug("TakeModeHelper afterCameraStartPreview");
        previewStarted = prepared;
        // Skeleton support is queried only while no body-slim plist is set; a supported result
        // leads to onConfigReady, which sets the plist, so later state changes skip the query.
        if (TextUtils.isEmpty(suitLoader.getBodySlimPlist())) {
            SkeletonModelHelper.getInstance().requestSupport(this);
        }

        // When loading is done, the listener is cleared and the suit is loaded now. Otherwise this
        // helper waits for onDataReady and meanwhile loads the face-shape config on the render
        // thread.
        if (SelfieLaunchHelper.isDataLoaded()) {
            SelfieLaunchHelper.setListener(null);
            releaseCapture();
        } else {
            SelfieLaunchHelper.setListener(this);
            runOnRender(new Runnable() {
                @Override
                public void run() {
                    prepareMode();
                    refreshEffects();
                }
            });
        }
    }

    public void setItemsVisible(boolean isVisible, OxygenSuitItemBean... items) {
        suitLoader.addAtmosphereItems(isVisible, items);
    }

    public void setSuitIndex(int index) {
        suitLoader.setSkeletonAlpha(index);
    }

    public void setStringParam(String key, int val) {
        suitLoader.setMakeupItemAlpha(key, val);
    }

    @Override
    public void onSupportResult(boolean support) {
        // An unsupported result does nothing, so the plist stays empty and the next state change
        // asks again.
        if (support) {
            SkeletonModelHelper.getInstance().requestSkeletonConfig(this);
        }
    }

    public void setItemsEnabled(boolean isEnabled, OxygenSuitItemBean... items) {
        suitLoader.addMakeupItems(isEnabled, items);
    }

    @Override
    protected boolean processPicture(Bitmap bitmap, int deviceOrientation) {
        // Without a prior face capture there is no data to attach the bitmap to, but the processor
        // data is still stored and the event still posted.
        if (cameraData != null) {
            cameraData.setPreviewAfterBitmap(bitmap);
        }
        cameraData = null;
        ImageCacheManager processor = ProcessorManager.getInstance().getProcessor();
        if (processor instanceof PictureConfirmProcessor) {
            ((PictureConfirmProcessor) processor).storeData();
        }
        // Posted as sticky, so a subscriber that registers after this point still receives the
        // pair.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new IndexFlagPair(2, true));
        return true;
    }

    @Override
    protected boolean processPictureWithFace(Bitmap bitmap, int deviceOrientation, FaceData faceData) {
        cameraData = new CameraDataImpl.Builder()
                .withPreviewOriginalBitmap(bitmap)
                .withDeviceOrientation(deviceOrientation)
                .withFaceData(faceData)
                .withFrontCamera(isControllerReady())
                .build();
        cameraData.setOxygenSuitBean(getOxygenSuit());
        cameraData.setMakeupItemMap(getMakeupItems());
        cameraData.setAtmosphereItemMap(getAtmosphereItems());
        cameraData.setFilterBean(getFilterBean());
        // The skeleton is added only when the loader has one; otherwise the data's skeleton is
        // left unset.
        if (getSkeletonBean() != null) {
            cameraData.setSkeletonBean(getSkeletonBean().copySelf());
        }

        ProcessorManager.getInstance().createProcessor(cameraData);
        // getRenderer returns null when there is no view, and that null is passed on here.
        CameraImageProcessor.setSharedCallback(getRenderer());

        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("TakeModeHelper - handleOriginalFrameCaptured") {
            @Override
            public void execute() {
                // The readiness check runs on a pool thread; with no processor it reports false in
                // the sticky pair.
                boolean isReady;
                ImageCacheManager processor = ProcessorManager.getInstance().getProcessor();
                if (processor != null) {
                    isReady = processor.isReady();
                } else {
                    isReady = false;
                }
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new IndexFlagPair(1, isReady));
            }
        });

        return true;
    }

    @Override
    protected ModeEnum getModeEnum() {
        return ModeEnum.MODE_TAKE;
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // A body-slim alpha above 0 asks the skeleton detector for its model, as the presenter
        // does with the stored skeleton alpha.
        if (alpha > 0 && getView() != null && getView().getCameraManager() != null
                && getView().getCameraManager().getRatioService() != null) {
            getView().getCameraManager().getRatioService().onFaceStateChanged(false, alpha, false);
        }
    }

    @Override
    public void onFaceDetected() {
        // Nothing to do
    }

    public void setFaceTrackingEnabled(boolean faceTrackingEnabled) {
        // Turning tracking off discards the stored frame, so after it is turned back on the first
        // frame with any face count is kept.
        this.faceTrackingEnabled = faceTrackingEnabled;
        if (!faceTrackingEnabled) {
            this.faceData = null;
        }
    }

    @Override
    protected boolean canTakePicture() {
        // isInTakeMode returns this same result.
        return suitLoader.isTimeSuit();
    }

    @Override
    public void prepareInBackground() {
        // Order: face part, then makeup, then atmosphere.
        initFace();
        initMakeup();
        initFilter();
    }

    public void clearFilterCache() {
        // Makes the same loader call as initFace.
        suitLoader.applyFacePart();
    }

    @Override
    public void onDataReady() {
        // Called on the main thread by SelfieLaunchHelper after background loading; loads the suit
        // asynchronously, as onStateChanged does when data is already loaded.
        releaseCapture();
    }

    @Override
    public void onLocationReady() {

    }

    public FaceData getFaceData() {
        return faceData;
    }

    public OxygenSuitItemBean getFilterBean() {
        return suitLoader.getFilterItem();
    }

    public OxygenSuitBean getOxygenSuit() {
        return suitLoader.getSuit();
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItems() {
        return suitLoader.getAtmosphereItems();
    }

    public Map<String, OxygenSuitItemBean> getMakeupItems() {
        return suitLoader.getMakeupItems();
    }

    public SkeletonBean getSkeletonBean() {
        return suitLoader.getSkeleton();
    }

    @Override
    public MTFilterControl.MBCARPreviewTypeEnum getPreviewType() {

        // Example: with 1:1 it returns 1_V_1, with 16:9 or full screen 16_V_9, and with a null
        // ratio, an unlisted value or any missing service 4_V_3.
        if (getView() != null && getView().getCameraManager() != null
                && getView().getCameraManager().getStateService() != null) {

            CameraDelegater.AspectRatioEnum ratio = getView().getCameraManager().getStateService().getAspectRatio();

            if (ratio == null) {
                return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
            }

            switch (ratio) {
                case RATIO_1_1:
                    return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_1_V_1;
                case RATIO_4_3:
                    return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
                case RATIO_16_9:
                case FULL_SCREEN:
                    return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_16_V_9;
                default:
                    return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
            }
        }

        return MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_4_V_3;
    }

    @Override
    public ARProcessor getRenderer() {
        if (getView() == null) {
            return null;
        } else {
            return getView().getArProcessor();
        }
    }

    @Override
    public boolean isPreviewDisabled() {
        return previewStarted;
    }

    public boolean isInTakeMode() {
        return canTakePicture();
    }
}

/*
 * Connects the app-wide face detector, reached through the support-package FaceDetectorHelper
 * singleton, to a camera FaceDetectionManager, and forwards face data to one callback. The manager
 * is built at construction. The rest of its setup waits until the shared detector is initialized,
 * either at once or through onDetectorReady, and runs only once. Detect-interval changes requested
 * before the detector config exists are parked as one pending update and replayed at the end of
 * that setup.
 */
package com.renvozo.oxygen.common.component.camera.service;

import com.renvozo.core.mbccore.face.MBCFaceDetector;
import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.camera.node.NodeManager;
import com.renvozo.library.util.Debug.Debug;

/**
 * 人脸检测助手
 */
public class FaceDetectorHelper implements com.renvozo.library.camera.component.fdmanager.FaceDataListener, com.renvozo.oxygen.common.support.face.FaceDetectorHelper.DetectorReadyListener {

    private static final String TAG = "FaceDetectorHelper";

    public FaceDetectorHelper(int focusMode, boolean touchEventEnabled) {

        FaceDetectionManager.Builder builder = new FaceDetectionManager.Builder();
        // The support-package helper shares this class's simple name, so every use of it is
        // written fully qualified.
        builder.setDetector(com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().getFaceDetector());
        faceDetectorManager = builder.build();

        // The listener is registered before the initialized check, so an init that finishes in
        // between still triggers setup; the detectorReady guard covers the case where both paths
        // run.
        com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().setReadyListener(this);

        if (com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().isInitialized()) {
            Debug.d(TAG, "FaceDetectorService - \u4eba\u8138\u5e93\u5df2\u7ecfread \u76f4\u63a5\u8bbe\u7f6e");
            initFaceDetector();
        }

    }

    private void initFaceDetector() {
        if (this.faceDetectorManager == null) {
            return;
        }
        // 防止多次触发，未准备好时已经调用过
        if (detectorReady == true) {
            return;
        }

        com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().setFaceDetectMode(com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetectConfig().getDetectMode());
        this.faceDetectorManager.setDetector(com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().getFaceDetector());
        this.faceDetectorManager.setAttributeDetectors(com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().getFeatureDetector().getAttributeDetectors());
        // Unregisters itself so the shared helper stops calling back after setup.
        com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().setReadyListener(null);
        this.detectorReady = true;

        // Cleared before running. If the config is still missing, the run parks a new update again.
        if (pendingUpdate != null){
            UpdateFrameRunnable update = pendingUpdate;
            pendingUpdate = null;
            update.run();
        }
    }


    @Override
    public void onDetectorReady(MBCFaceDetector detector) {
        Debug.d(TAG, "FaceDetectorService - \u4eba\u8138\u5e93\u521d\u59cb\u5316\u5b8c\u6210\u56de\u8c03");
        initFaceDetector();

    }


    @Override
    public boolean wantsFaceData() {
        // Face data is wanted only while a callback is set and reports itself enabled.
        return this.faceDataListener != null && this.faceDataListener.isEnabled();
    }

    public interface FaceDataCallback {

        boolean isEnabled();

        void onFaceData(MTFaceData faceData);
    }

    @Override
    public void onFaceData(MTFaceData data) {
        if (faceDataListener != null) {
            this.faceDataListener.onFaceData(data);
        }
    }

    /**
     * 设置人脸检测接口
     */
    public void setFaceDataCallback(FaceDataCallback faceDataListener) {
        this.faceDataListener = faceDataListener;
    }

    /**
     * 更新检测频率
     */
    public void updateDetectInterval(boolean highFrequency) {
        if (faceDetectorManager == null) {
            return;
        }

        MBCFaceDetector.FDFAConfig config = com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().getConfig();
        if (config == null) {
            Debug.d(TAG, ">>>updateFDFrame to runnable");
            // Only the latest parked request survives; e.g. calls with true and then false before
            // the config exists replay only false.
            pendingUpdate = new UpdateFrameRunnable(highFrequency);
            return;
        }

        // A direct update replaces any parked one.
        pendingUpdate = null;
        // High frequency writes 3 and otherwise 30 into the config taken from the shared detector.
        config.detectInterval = highFrequency ? 3 : 30;
        Debug.d(TAG, ">>>updateFDFrame = " + config.detectInterval);
        this.faceDetectorManager.setDetector(com.renvozo.oxygen.common.support.face.FaceDetectorHelper.getInstance().getDetector().getFaceDetector());
    }

    private class UpdateFrameRunnable implements Runnable {
        private boolean fastMode;

        public UpdateFrameRunnable(boolean fastMode) {
            this.fastMode = fastMode;
        }

        @Override
        public void run() {
            // Re-enters the normal path, so it applies the change or, if the config is still
            // missing, parks a new runnable.
            updateDetectInterval(this.fastMode);
        }
    }

    private boolean detectorReady;

    public FaceDetectionManager getFaceDetectorManager() {
        return faceDetectorManager;
    }

    @Override
    public void bindNodeManager(NodeManager cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    private NodeManager cameraCallback;
    private FaceDetectionManager faceDetectorManager;// 人脸检测管理器
    private FaceDataCallback faceDataListener;
    private UpdateFrameRunnable pendingUpdate;

}

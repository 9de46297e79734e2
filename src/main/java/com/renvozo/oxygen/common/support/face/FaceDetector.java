/*
 * Wraps one MBCFaceDetector in a lazily created process-wide instance that finds faces on a
 * NativeBitmap. The native detector is initialised on the first detectFaces call, using the mode
 * and smoothing from a DetectConfig that defaults to DefaultDetectConfig. detectFaces then picks
 * the feature-detection type for each call before running detection.
 */
package com.renvozo.oxygen.common.support.face;

import android.support.annotation.NonNull;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.mbccore.face.MBCFaceConstant;
import com.renvozo.core.mbccore.face.MBCFaceDetector;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;

/**
 * 人脸检测器
 *
 */
public class FaceDetector {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile FaceDetector instance;

    private MBCFaceDetector detector;
    private DetectConfig config;
    private boolean initialized;

    private static class DefaultDetectConfig implements DetectConfig {
        @NonNull
        @Override
        @MBCFaceConstant.FaceDetectMode
        public int getDetectMode() {
            return 3;
        }

        @Override
        public float getSmoothThreshold() {
            // When the test configuration is found, it supplies the ratio; otherwise 0.8 is used.
            return AppEnvironment.isTestConfigFound() ? AppEnvironment.getDefaultRatio() : 0.8f;
        }
    }

    public static FaceDetector getInstance() {
        if (instance == null) {
            synchronized (FaceDetector.class) {
                if (instance == null) {
                    instance = new FaceDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an invalid image or a failed init. If init failed, initialized stays false and init is tried
     * again on the next call.
     */
    public FaceData detectFaces(NativeBitmap image, boolean forceFeatureDetect) {
        if (!BitmapUtils.isValid(image)) {
            return null;
        }
        if (!isInitialized()) {
            initDetector();
            if (!isInitialized()) {
                return null;
            }
        }
        // The feature type is set on every call because the detector is shared, and the previous
        // caller's choice would otherwise carry over.
        if (forceFeatureDetect) {
            getDetector().setFeatureDetectType(2);
        } else {
            getDetector().setFeatureDetectType(0);
        }
        return getDetector().faceDetect_NativeBitmap(image);
    }

    private FaceDetector() {
        detector = new MBCFaceDetector();
    }

    @NonNull
    public MBCFaceDetector getDetector() {
        if (detector == null) {
            detector = new MBCFaceDetector();
        }
        return detector;
    }

    @NonNull
    public DetectConfig getDetectConfig() {
        if (config == null) {
            config = new DefaultDetectConfig();
        }
        return config;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initDetector() {
        try {
            // initialized is set only after every step succeeds, so a throw leaves it false and
            // the next detectFaces call tries again.
            getDetector().faceDetect_init(BaseApplication.getApplication(), getDetectConfig().getDetectMode());
            // Limits detection to 5 faces. These config fields take effect only after flushConfig.
            getDetector().getConfig().faceLimit = 5;
            getDetector().getConfig().smoothThreshold = getDetectConfig().getSmoothThreshold();
            getDetector().flushConfig();
            getDetector().setFaceDetectMode(getDetectConfig().getDetectMode());
            initialized = true;
        } catch (Throwable throwable) {
            Debug.e(throwable);
        }
    }
}

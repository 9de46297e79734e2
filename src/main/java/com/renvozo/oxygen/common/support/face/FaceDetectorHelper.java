/*
 * Holds a process-wide MBCFaceDetector and initialises it with a mode chosen from the device's
 * memory, screen width and core count. Callers run initDetector, then use getDetector once
 * isInitialized is true. They can also register a DetectorReadyListener, which is told on the main
 * thread after a successful init. The fast-mode decision is computed once and cached in a static
 * field, so it holds for the life of the process.
 */
package com.renvozo.oxygen.common.support.face;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.core.mbccore.face.MBCFaceConstant;
import com.renvozo.core.mbccore.face.MBCFaceDetector;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.MemoryUtils;

/**
 * 人脸检测器
 *
 */
public class FaceDetectorHelper {

    private static volatile FaceDetectorHelper instance;

    public static class DeviceAwareDetectConfig implements DetectConfig {

        // -1 表示尚未计算，1 表示需要使用 fast 模式，0 表示不需要
        private static int cachedDetectMode = -1;

        /**
         * The value is in whatever units MemoryUtils.getTotalMemory returns; anything under 3072
         * counts as low.
         */
        private static boolean isLowMemory(long memory) {
            return memory < 3072L;
        }

        /**
         * Any one of the three checks is enough; for example, an 8-core device with a
         * 720-pixel-wide screen still uses fast mode. After the first call the cached answer is
         * returned without checking again.
         */
        public static boolean shouldUseFastMode() {
            if (cachedDetectMode != -1) {
                return cachedDetectMode == 1;
            }
            boolean result = false;
            long totalMemory = MemoryUtils.getTotalMemory();
            if (isLowMemory(totalMemory) || isLowResolution() || hasFewCores()) {
                result = true;
            }
            if (result) {
                cachedDetectMode = 1;
            } else {
                cachedDetectMode = 0;
            }
            return result;
        }

        private static boolean isLowResolution() {
            int screenWidth = DeviceUtil.getScreenWidth();
            return screenWidth <= 720;
        }

        private static boolean hasFewCores() {
            return Runtime.getRuntime().availableProcessors() < 4;
        }

        @NonNull
        @Override
        @MBCFaceConstant.FaceDetectMode
        public int getDetectMode() {
            // 14 为 fast 模式
            int mode = shouldUseFastMode() ? 14 : 8;
            // Either static flag forces mode 14 even on a capable device.
            if (forcedFastMode || lowFrameRateMode) {
                Debug.d(TAG, "因为复杂度高的AR效果或者预览帧率低强制设置为fast模式");
                mode = 14;
            }
            // With a test configuration present, the mode is recomputed from the device checks
            // alone, which overrides the forced flags. A capable device with forcedFastMode set
            // still gets 8.
            if (AppEnvironment.isTestConfigFound()) {
                if (shouldUseFastMode()) {
                    mode = 14;
                } else {
                    mode = 8;
                }
            }
            if (AppEnvironment.isTestConfigFound()) {
                Debug.w(TAG, "当前人脸库的模式 = " + mode);
            }
            return mode;
        }

        @Override
        public float getSmoothThreshold() {
            return AppEnvironment.isTestConfigFound() ? AppEnvironment.getDefaultRatio() : 0.8f;
        }
    }

    private static final String TAG = "FaceDetectorHelper";

    private static boolean lowFrameRateMode = false;

    private static boolean forcedFastMode = false;

    private MBCFaceDetector detector;
    private DetectConfig config;
    private boolean initialized;
    private DetectorReadyListener readyListener;

    public static FaceDetectorHelper getInstance() {
        if (instance == null) {
            synchronized (FaceDetectorHelper.class) {
                if (instance == null) {
                    instance = new FaceDetectorHelper();
                }
            }
        }
        return instance;
    }

    public void setReadyListener(DetectorReadyListener listener) {
        readyListener = listener;
    }

    private FaceDetectorHelper() {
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
            config = new DeviceAwareDetectConfig();
        }
        return config;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initDetector() {
        try {
            long start = System.currentTimeMillis();
            getDetector().faceDetect_init(BaseApplication.getApplication(), getDetectConfig().getDetectMode());
            // Unlike FaceDetector, feature type 3 is fixed once here, and no setFaceDetectMode
            // call follows flushConfig.
            getDetector().setFeatureDetectType(3);
            getDetector().getConfig().faceLimit = 5;
            getDetector().getConfig().smoothThreshold = getDetectConfig().getSmoothThreshold();
            getDetector().flushConfig();
            // Set before the listener is posted, so a listener that checks isInitialized sees
            // true.
            initialized = true;
            if (readyListener != null) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (readyListener != null) {
                            readyListener.onDetectorReady(getDetector());
                        }
                    }
                });
            }
            Debug.d(TAG, "人脸库初始化完毕 耗时 = " + (System.currentTimeMillis() - start) + "ms");
        } catch (Throwable throwable) {
            // A failed init only logs. initialized stays false and no listener is called, so
            // callers must call initDetector again.
            Debug.e(throwable);
        }
    }

    /**
     * Receives the shared detector once initDetector has succeeded.
     */
    public interface DetectorReadyListener {
        void onDetectorReady(MBCFaceDetector faceDetector);
    }
}

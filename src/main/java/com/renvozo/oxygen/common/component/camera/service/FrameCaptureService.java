/*
 * Sets up the camera capture input and its preview component, and passes captured frames and
 * errors to one FrameCaptureListener. The constructor builds an FPS sampler config, then the
 * CameraInput with capture and error callbacks, then the CameraPreview on that input. The other
 * methods forward to the input or its render engine and do nothing when the input is missing. An
 * ImageReader error flag is kept in preferences across instances: it is written on one error type
 * and read when an input is built.
 */
package com.renvozo.oxygen.common.component.camera.service;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.renderarch.arch.input.camerainput.FpsConfig;
import com.renvozo.library.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.common.component.camera.support.GlEngineHelper;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

import java.util.Map;

public class FrameCaptureService {
    // 捕获
    private com.renvozo.library.renderarch.arch.input.camerainput.CameraInput cameraInput;
    private float maxSize = -1f;
    private FpsConfig fpsConfig;
    private com.renvozo.library.camera.component.preview.CameraPreview previewComponent;
    /**
     * Last list given to setRenderers; null before the first call.
     */
    private com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer[] renderers;
    // 捕获帧的监听器
    private FrameCaptureListener frameListener;

    public FrameCaptureService(Object target, int displayOrientation) {
        // Sampling is on only when a test config is found; the sample callback ignores its
        // results.
        fpsConfig = new FpsConfig.Builder()
                .setCallback(new FpsConfig.SampleCallback() {
                    @Override
                    public void onSample(long span, @Nullable Map<String, FpsSampler.AnalysisEntity> entities) {
                    }
                })
                .setEnabled(AppEnvironment.isTestConfigFound())
                .setWindowFrames(22)
                .build();

        cameraInput = new com.renvozo.library.renderarch.arch.input.camerainput.CameraInput.Builder()
                .setCaptureCallback(new com.renvozo.library.renderarch.arch.input.InputCallbacks.CaptureCallback() {
                    @Override
                    public void onOriginalFrameCaptured(@Nullable Bitmap bitmap, int maxSide, @Nullable com.renvozo.library.renderarch.arch.h.CapturedFrame.Extra extra) {
                        super.onOriginalFrameCaptured(bitmap, maxSide, extra);
                        if (frameListener == null) {
                            return;
                        }
                        // Face data comes from the extra's detection results under the face
                        // detection manager's tag; a missing extra or result map gives null rather
                        // than an exception.
                        MTFaceData faceData = (extra == null || extra.detectionResults == null) ? null : (MTFaceData) extra.detectionResults.get(com.renvozo.library.camera.component.fdmanager.FaceDetectionManager.getTag());
                        frameListener.onFrameCapturedWithFace(bitmap, maxSide, faceData);
                    }

                    @Override
                    public void onEffectFrameCaptured(@Nullable Bitmap bitmap, int maxSide, @Nullable com.renvozo.library.renderarch.arch.h.CapturedFrame.Extra extra) {
                        super.onEffectFrameCaptured(bitmap, maxSide, extra);
                        if (frameListener == null) {
                            return;
                        }
                        // Effect frames are passed on without face data.
                        frameListener.onFrameCaptured(bitmap, maxSide);
                    }
                })
                .setErrorListener(new com.renvozo.library.renderarch.arch.f.ErrorListener() {
                    @Override
                    public void onError(int type, String errorMsg) {
                        if (type == 16) {
                            // Type 16 persists the flag, so inputs built later skip ImageReader;
                            // nothing in this class sets it back to false.
                            setImageReaderError(true);
                        }
                        if (frameListener != null) {
                            frameListener.onError(type);
                        }
                    }
                })
                .setUseImageReader(isImageReaderError() == false) // true 表示能够使用 ImageReader，false 表示不能使用 ImageReader
                .setEngine(GlEngineHelper.getEngine())
                .setFpsConfig(fpsConfig)
                .build();

        cameraInput.getRenderEngine();

        // The preview takes the input just built, so it has to come after the input.
        previewComponent = new com.renvozo.library.camera.component.preview.CameraPreview.Builder(target, displayOrientation, cameraInput)
                .setDebug(AppEnvironment.isTestConfigFound())
                .build();

    }

    private static void setImageReaderError(boolean error) {
        com.renvozo.library.util.prefs.ConfigReader.putBoolean("CAMERA_SETTING", "IMAGE_READER_ERROR", error);
    }

    public static boolean isImageReaderError() {
        // Defaults to false, so ImageReader is used until an error has been recorded.
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("CAMERA_SETTING", "IMAGE_READER_ERROR", false);
    }

    public void setExpectRatio(float size) {
        if (cameraInput == null) {
            return;
        }
        Debug.d(">>>FrameCapturedService limitSize=" + size);
        // The size is handed to the input unchanged as its capture scale.
        cameraInput.setCaptureScale(size);
    }

    /**
     * Holds one listener; a new one replaces the old, and null stops forwarding.
     */
    public void setFrameListener(FrameCaptureListener captureFrameListener) {
        this.frameListener = captureFrameListener;
    }

    public void runOnPreviewThread(Runnable runnable) {
        if (cameraInput == null) {
            return;
        }
        // Each missing or stopped link drops the runnable silently rather than queueing it for
        // later.
        if (cameraInput.getRenderEngine() == null) {
            return;
        }
        if (cameraInput.getRenderEngine().getPreviewThread() == null) {
            return;
        }
        if (cameraInput.getRenderEngine().getPreviewThread().isRunning() == false) {
            return;
        }
        cameraInput.getRenderEngine().getPreviewThread().runInOrder(runnable);
    }

    public void configureInput(boolean autoBind, boolean spaceRequest, boolean autoStart, boolean enableGL) {
        if (cameraInput == null) {
            return;
        }

        // The four flags go to requestCapture unchanged and in the same order.
        cameraInput.requestCapture(autoBind, spaceRequest, autoStart, enableGL);
    }

    public com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer[] getRenderers() {
        return renderers;
    }

    public void setRenderers(@NonNull com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer... list) {
        if (cameraInput == null) {
            return;
        }
        // Stored only when an input exists, so getRenderers matches what the input received.
        this.renderers = list;
        cameraInput.setRenderers(list);
    }

    public com.renvozo.library.renderarch.arch.input.camerainput.CameraInput getCameraInput() {
        return cameraInput;
    }

    public void runOnCaptureThread(Runnable runnable) {
        if (cameraInput == null) {
            return;
        }

        if (cameraInput.getRenderEngine() == null) {
            return;
        }

        // Same silent drop as on the preview path, here for the GL thread.
        if (cameraInput.getRenderEngine().getGlThread().isRunning() == false) {
            return;
        }

        cameraInput.getRenderEngine().getGlThread().runInOrder(runnable);
    }

    public com.renvozo.library.camera.component.preview.CameraPreview getPreviewComponent() {
        return previewComponent;
    }

    public MTCamera.Size getCameraDevice() {
        if (cameraInput == null) {
            return null;
        }

        // Returns the input's frame size; null without an input.
        return cameraInput.getFrameSize();
    }

    /**
     * In both frame callbacks the int argument receives the capture's maxSide value.
     */
    public interface FrameCaptureListener {
        public void onError(int type);

        public void onFrameCaptured(Bitmap bitmap, int displayOrientation);

        public void onFrameCapturedWithFace(Bitmap bitmap, int displayOrientation, MTFaceData faceData);
    }
}

package com.renvozo.oxygen.common.component.camera.service;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.renderarch.arch.input.camerainput.FpsSampler;
import com.renvozo.library.renderarch.arch.input.camerainput.f;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.common.component.camera.support.GlEngineHelper;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;

import java.util.Map;

/**
 * Owns the camera input, its fps config and the preview component built on it. Public methods do
 * nothing when cameraInput is null.
 */
public class FrameCaptureService {
    // 捕获
    private com.renvozo.library.renderarch.arch.input.camerainput.e cameraInput;
    private float maxSize = -1f;
    private f fpsConfig;
    private com.renvozo.library.camera.component.preview.CameraPreview previewComponent;
    private com.renvozo.library.renderarch.arch.b.a_2.b_2[] renderers;
    // 捕获帧的监听器
    private FrameCaptureListener frameListener;

    public FrameCaptureService(Object target, int displayOrientation) {
        // The sampling callback is empty; sampling is switched on only when a test config is
        // found.
        fpsConfig = new f.a_2()
                .a(new f.b_2() {
                    @Override
                    public void a(long span, @Nullable Map<String, FpsSampler.AnalysisEntity> stringAnalysisEntityMap) {
                    }
                })
                .a(AppEnvironment.isTestConfigFound())
                .a(22)
                .a();

        cameraInput = ((com.renvozo.library.renderarch.arch.input.camerainput.e.a_2) new com.renvozo.library.renderarch.arch.input.camerainput.e.a_2()
                .a(new com.renvozo.library.renderarch.arch.input.b_2.c() {
                    @Override
                    public void a(@Nullable Bitmap bitmap, int maxSide, @Nullable com.renvozo.library.renderarch.arch.h.a_2.a_3 extra) {
                        super.a(bitmap, maxSide, extra);
                        if (frameListener == null) {
                            return;
                        }
                        // A missing extra or a missing map gives a null face, and the frame is
                        // still delivered.
                        MTFaceData faceData = (extra == null || extra.a == null) ? null : (MTFaceData) extra.a.get(com.renvozo.library.camera.component.fdmanager.FaceDetectionManager.getTag());
                        frameListener.onFrameCapturedWithFace(bitmap, maxSide, faceData);
                    }

                    @Override
                    public void b(@Nullable Bitmap bitmap, int maxSide, @Nullable com.renvozo.library.renderarch.arch.h.a_2.a_3 extra) {
                        super.b(bitmap, maxSide, extra);
                        if (frameListener == null) {
                            return;
                        }
                        frameListener.onFrameCaptured(bitmap, maxSide);
                    }
                })
                .a(new com.renvozo.library.renderarch.arch.f.a_2() {
                    @Override
                    public void a(int type, String errorMsg) {
                        // Type 16 sets a persistent flag. The flag is read only when the input is
                        // built, so it takes effect on the next construction.
                        if (type == 16) {
                            setImageReaderError(true);
                        }
                        if (frameListener != null) {
                            frameListener.onError(type);
                        }
                    }
                })
                .a(isImageReaderError() == false) // true 表示能够使用 ImageReader，false 表示不能使用 ImageReader
                .a(GlEngineHelper.getEngine())
                .a(fpsConfig))
                .a();

        cameraInput.G();

        previewComponent = new com.renvozo.library.camera.component.preview.CameraPreview.Builder(target, displayOrientation, cameraInput)
                .setDebug(AppEnvironment.isTestConfigFound())
                .build();

    }

    /**
     * Stored under CAMERA_SETTING / IMAGE_READER_ERROR. Nothing in this class sets it back to
     * false.
     */
    private static void setImageReaderError(boolean error) {
        com.renvozo.library.util.prefs.ConfigReader.putBoolean("CAMERA_SETTING", "IMAGE_READER_ERROR", error);
    }

    public static boolean isImageReaderError() {
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("CAMERA_SETTING", "IMAGE_READER_ERROR", false);
    }

    public void setExpectRatio(float size) {
        if (cameraInput == null) {
            return;
        }
        Debug.a(">>>FrameCapturedService limitSize=" + size);
        cameraInput.a(size);
    }

    public void setFrameListener(FrameCaptureListener captureFrameListener) {
        this.frameListener = captureFrameListener;
    }

    /**
     * The runnable is dropped silently if any link in the chain is null or the final check fails.
     */
    public void runOnPreviewThread(Runnable runnable) {
        if (cameraInput == null) {
            return;
        }
        if (cameraInput.s() == null) {
            return;
        }
        if (cameraInput.s().e() == null) {
            return;
        }
        if (cameraInput.s().e().j() == false) {
            return;
        }
        cameraInput.s().e().a(runnable);
    }

    public void configureInput(boolean autoBind, boolean spaceRequest, boolean autoStart, boolean enableGL) {
        if (cameraInput == null) {
            return;
        }

        cameraInput.a(autoBind, spaceRequest, autoStart, enableGL);
    }

    public com.renvozo.library.renderarch.arch.b.a_2.b_2[] getRenderers() {
        return renderers;
    }

    /**
     * The list is stored only when cameraInput exists; otherwise getRenderers keeps returning the
     * previous value.
     */
    public void setRenderers(@NonNull com.renvozo.library.renderarch.arch.b.a_2.b_2... list) {
        if (cameraInput == null) {
            return;
        }
        this.renderers = list;
        cameraInput.a(list);
    }

    public com.renvozo.library.renderarch.arch.input.camerainput.e getCameraInput() {
        return cameraInput;
    }

    public void runOnCaptureThread(Runnable runnable) {
        if (cameraInput == null) {
            return;
        }

        if (cameraInput.s() == null) {
            return;
        }

        if (cameraInput.s().f().j() == false) {
            return;
        }

        cameraInput.s().f().a(runnable);
    }

    public com.renvozo.library.camera.component.preview.CameraPreview getPreviewComponent() {
        return previewComponent;
    }

    public MTCamera.Size getCameraDevice() {
        if (cameraInput == null) {
            return null;
        }

        return cameraInput.g();
    }

    public interface FrameCaptureListener {
        public void onError(int type);

        public void onFrameCaptured(Bitmap bitmap, int displayOrientation);

        public void onFrameCapturedWithFace(Bitmap bitmap, int displayOrientation, MTFaceData faceData);
    }
}

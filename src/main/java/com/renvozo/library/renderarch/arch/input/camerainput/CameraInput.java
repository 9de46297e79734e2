/*
 * Receives camera preview frames on the main thread, copies each one and queues it on the engine's
 * preview thread. There, processFrame takes the frame through detection, the PreviewFrameListener
 * parts and the enabled renderers. It builds a bitmap only when a preview target is set or a
 * capture is pending. Detectors and listeners are looked up on every frame among the camera's
 * observer parts, so none of them is called before setCamera. A capture request may be set from
 * any thread and is read under the object's lock once per frame. Detection results are recycled
 * only after the whole frame, including capture delivery, is done.
 */
package com.renvozo.library.renderarch.arch.input.camerainput;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.d.a.PreviewFrameListener;
import com.renvozo.library.camera.node.detector.FrameDetector;
import com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer;
import com.renvozo.library.renderarch.arch.c.EglEngine;
import com.renvozo.library.renderarch.arch.d.a.FrameImage;
import com.renvozo.library.renderarch.arch.d.a.PreviewFrame;
import com.renvozo.library.renderarch.arch.data.frame.DetectionFrameData;
import com.renvozo.library.renderarch.arch.data.frame.FrameInput;
import com.renvozo.library.renderarch.arch.data.frame.FrameOutput;
import com.renvozo.library.renderarch.arch.data.frame.RenderFrameData;
import com.renvozo.library.renderarch.arch.f.ErrorListener;
import com.renvozo.library.renderarch.arch.h.CapturedFrame;
import com.renvozo.library.renderarch.arch.input.InputCallbacks;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera input of the render arch: takes each preview frame of its camera to the engine's
 * preview thread, runs the detectors that want it, hands it to the frame listeners, renders it
 * through the render jobs, shows it on the preview and captures it when asked.
 */
public class CameraInput {

    /**
     * Never null: either the builder's callback or a CaptureCallback whose methods do nothing.
     */
    private final InputCallbacks.CaptureCallback captureCallback;
    private final EglEngine engine;
    /**
     * Given the detect and render stage durations in milliseconds and the end time of each
     * processed frame.
     */
    private final FpsSampler fpsSampler;
    private MTCamera camera;
    /**
     * Empty rather than null, so the render loop needs no null check; setRenderers keeps this.
     */
    private Renderer[] renderers = new Renderer[0];
    private PreviewTarget previewTarget;
    /**
     * Volatile because it is written in onPreviewFrame on the main thread and can be read through
     * getFrameSize from any thread.
     */
    private volatile MTCamera.Size frameSize;
    /**
     * 1 means no scaling; deliverCapture also skips scaling when the value is zero or negative.
     */
    private float captureScale = 1f;
    /**
     * Set under the lock in requestCapture and read, and cleared when one-shot, under the lock in
     * processFrame, so a one-shot request reaches exactly one frame.
     */
    private volatile CaptureRequest captureRequest;
    /**
     * Normalized 0..1 rect, covering the whole frame by default; it crops captures and is passed
     * to the RGBA detectors.
     */
    private RectF displayRect = new RectF(0, 0, 1, 1);
    /**
     * Release actions for the current frame's detection results; it is used only from processFrame
     * on the preview thread.
     */
    private final List<Runnable> pendingReleases = new ArrayList<>();

    private CameraInput(Builder builder) {
        captureCallback = builder.captureCallback != null ? builder.captureCallback : new InputCallbacks.CaptureCallback();
        engine = builder.engine;
        // Falls back to an FpsConfig built with no options set.
        fpsSampler = new FpsSampler(builder.fpsConfig != null ? builder.fpsConfig : new FpsConfig.Builder().build());
    }

    /** The engine that renders this input and whose threads it runs on. */
    public EglEngine getRenderEngine() {
        return engine;
    }

    /** Size of the last camera frame, or null before the first one. */
    public MTCamera.Size getFrameSize() {
        return frameSize;
    }

    /** Scale of captured bitmaps against the preview frame (camera size / preview size). */
    public void setCaptureScale(float captureScale) {
        this.captureScale = captureScale;
    }

    /**
     * Captures the next frame.
     *
     * @param original      hand the camera frame to the capture callback's onOriginalFrameCaptured(...)
     * @param effect        hand the rendered frame to the capture callback's onEffectFrameCaptured(...)
     * @param repeat        keep capturing every frame until asked again with neither
     * @param withDetection hand the frame's detection results along
     */
    public void requestCapture(boolean original, boolean effect, boolean repeat, boolean withDetection) {
        synchronized (this) {
            // With both original and effect false, any pending request is cleared, including a
            // repeating one; for example, requestCapture(false, false, false, false) stops a
            // repeat.
            captureRequest = original || effect ? new CaptureRequest(original, effect, repeat, withDetection) : null;
        }
    }

    public void setRenderers(Renderer... renderers) {
        // A null array becomes empty; a non-null array is kept as given, not copied.
        this.renderers = renderers == null ? new Renderer[0] : renderers;
    }

    /** Called by MTCamera when this input is added to it. */
    public void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    public void setPreviewTarget(PreviewTarget target) {
        this.previewTarget = target;
    }

    public void setDisplayRect(RectF displayRect) {
        // Copied, so later changes to the caller's RectF do not change crops or the detectors'
        // display rect.
        this.displayRect = new RectF(displayRect);
    }

    /**
     * A preview frame from the camera, on the main thread.
     */
    public void onPreviewFrame(byte[] data, final int width, final int height, final int orientation, final boolean mirror) {
        // Recorded before the engine check, so the size updates even when the frame is not
        // processed.
        frameSize = new MTCamera.Size(width, height);
        // Cloned so that the queued task works on its own copy, independent of the caller's
        // buffer.
        final byte[] frame = data.clone();
        // A frame that arrives with no engine, or while the preview thread is not running, is not
        // queued at all.
        if (engine == null || !engine.getPreviewThread().isRunning()) {
            return;
        }
        // From here on, every step of the frame runs on the preview thread.
        engine.getPreviewThread().runInOrder(new Runnable() {
            @Override
            public void run() {
                processFrame(frame, width, height, orientation, mirror);
            }
        });
    }

    private void processFrame(byte[] data, int width, int height, int orientation, boolean mirror) {
        long start = System.currentTimeMillis();
        CaptureRequest capture;
        synchronized (this) {
            // Read once so the whole frame sees one request; a one-shot request is cleared so that
            // the next frame does not capture again, while a repeating one stays until
            // requestCapture replaces or clears it.
            capture = captureRequest;
            if (capture != null && !capture.repeat) {
                captureRequest = null;
            }
        }
        // capture != null tells the node detectors, through FrameInput.isCapture, that this frame
        // will be captured.
        Map<String, Object> results = detect(data, width, height, orientation, mirror, capture != null);
        long detected = System.currentTimeMillis();
        fpsSampler.addStage("detect", detected - start);

        PreviewFrame frame = new PreviewFrame();
        frame.mirror = mirror;
        frame.detectionResults = results;
        frame.orientation = orientation;
        frame.image = new FrameImage();
        // The listeners get the same array that the detectors saw, not a copy.
        frame.image.data = data;
        frame.image.width = width;
        frame.image.height = height;
        frame.image.orientation = orientation;
        for (PreviewFrameListener listener : parts(PreviewFrameListener.class)) {
            listener.onPreviewFrame(frame);
        }

        // While the engine is paused, the frame still goes through detection, the listeners, the
        // preview and capture, but nothing is uploaded or rendered.
        if (!engine.isPaused()) {
            int texture = engine.uploadFrame(data, width, height);
            // Holds the source framebuffer, the destination framebuffer and the destination
            // texture, in the order they are passed to each renderer.
            int[] targets = engine.renderTargets(width, height);
            for (Renderer renderer : renderers) {
                if (renderer != null && renderer.isEnabled()) {
                    // Each enabled renderer's returned texture becomes the next one's source;
                    // disabled or null entries are skipped, leaving the texture unchanged.
                    texture = renderer.render(targets[0], targets[1], texture, targets[2], width, height);
                }
            }
        }
        // Measured from the end of detection, so this stage also covers the listener calls.
        fpsSampler.addStage("render", System.currentTimeMillis() - detected);

        PreviewTarget target = previewTarget;
        // The bitmap conversion runs only when something needs it: a preview target or a pending
        // capture.
        if (capture != null || target != null) {
            // Built from the camera's NV21 data, turned upright and mirrored as toBitmap does.
            Bitmap bitmap = toBitmap(data, width, height, orientation, mirror);
            if (target != null) {
                target.onPreviewBitmap(bitmap);
            }
            if (capture != null) {
                deliverCapture(capture, bitmap, results);
            }
        }
        // Results are released only now, after the listeners, the preview and capture have used
        // them; the list is then cleared for the next frame.
        for (Runnable release : pendingReleases) {
            release.run();
        }
        pendingReleases.clear();
        fpsSampler.onFrame(System.currentTimeMillis());
    }

    /**
     * Node detectors see the YUV frame and observer detectors see one shared RGBA conversion; all
     * of them write into one map keyed by tag, so a later detector can read earlier results and a
     * duplicate tag overwrites the earlier entry.
     */
    private Map<String, Object> detect(byte[] data, int width, int height, int orientation, boolean mirror, boolean isCapture) {
        Map<String, Object> results = new HashMap<>();
        FrameInput input = new FrameInput();
        input.yuvImage.data = data;
        input.yuvImage.width = width;
        input.yuvImage.height = height;
        input.yuvImage.orientation = orientation;
        input.isCapture = isCapture;
        FrameOutput output = new FrameOutput();
        output.width = width;
        output.height = height;
        output.orientation = orientation;
        output.mirror = mirror;
        // Node detectors run first, so the observer detectors below can find their results in the
        // map.
        for (final FrameDetector detector : parts(FrameDetector.class)) {
            if (detector.isDetectRequired()) {
                detector.setRotation(orientation);
                final Object result = detector.detect(input, results);
                results.put(detector.getDetectorTag(), result);
                detector.onDetectResult(result, output);
                // The release is deferred to the end of the frame because the listeners and
                // capture still read the result through the map.
                pendingReleases.add(new Runnable() {
                    @Override
                    public void run() {
                        detector.releaseResult(result);
                    }
                });
            }
        }
        // Collected first, so the RGBA conversion is done only if at least one observer detector
        // wants this frame.
        List<com.renvozo.library.camera.observer.listener.FrameDetector> rgbaDetectors = new ArrayList<>();
        for (com.renvozo.library.camera.observer.listener.FrameDetector detector
                : parts(com.renvozo.library.camera.observer.listener.FrameDetector.class)) {
            if (detector.isDetectionRequired()) {
                rgbaDetectors.add(detector);
            }
        }
        if (!rgbaDetectors.isEmpty()) {
            DetectionFrameData frameData = new DetectionFrameData();
            frameData.image.data = ByteBuffer.wrap(toRgba(data, width, height));
            frameData.image.width = width;
            frameData.image.height = height;
            // Four bytes per RGBA pixel with no row padding; for example, a width of 1280 gives a
            // stride of 5120.
            frameData.image.stride = width * 4;
            frameData.image.orientation = orientation;
            // The RGBA buffer is not rotated here; the frame's orientation travels in
            // image.orientation.
            frameData.needRotation = true;
            RenderFrameData renderData = new RenderFrameData();
            renderData.rotation = orientation;
            renderData.flipHorizontal = mirror;
            renderData.size = new MTCamera.Size(width, height);
            // The same RectF object is shared by every detector of the frame.
            renderData.displayRect = displayRect;
            for (final com.renvozo.library.camera.observer.listener.FrameDetector detector : rgbaDetectors) {
                detector.setOrientation(1);
                final Object result = detector.detect(frameData, results);
                results.put(detector.getTag(), result);
                detector.onDetected(result, renderData);
                pendingReleases.add(new Runnable() {
                    @Override
                    public void run() {
                        detector.recycle(result);
                    }
                });
            }
        }
        return results;
    }

    private void deliverCapture(CaptureRequest capture, Bitmap bitmap, Map<String, Object> results) {
        // The photo is the part of the frame that the preview shows for the chosen ratio.
        RectF rect = displayRect;
        // Crops to displayRect in bitmap pixels; for example, a 1080x1920 bitmap with the rect (0,
        // 0.125, 1, 0.875) gives a 1080x1440 crop starting at y 240.
        int left = Math.round(bitmap.getWidth() * rect.left);
        int top = Math.round(bitmap.getHeight() * rect.top);
        bitmap = Bitmap.createBitmap(bitmap, left, top, Math.round(bitmap.getWidth() * rect.right) - left,
                Math.round(bitmap.getHeight() * rect.bottom) - top);
        // For example, a captureScale of 0.5 turns a 1080x1440 crop into 540x720.
        if (captureScale > 0 && captureScale != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * captureScale),
                    Math.round(bitmap.getHeight() * captureScale), true);
        }
        CapturedFrame.Extra extra = new CapturedFrame.Extra();
        // Results are handed along only when asked for; this is the live map, whose results are
        // recycled once delivery returns.
        extra.detectionResults = capture.withDetection ? results : null;
        // 0 when no camera has been set.
        int deviceOrientation = camera == null ? 0 : camera.getDeviceOrientation();
        if (capture.original) {
            captureCallback.onOriginalFrameCaptured(bitmap, deviceOrientation, extra);
        }
        if (capture.effect) {
            // The effect callback gets its own copy, so the two callbacks do not share one bitmap
            // when both are requested.
            captureCallback.onEffectFrameCaptured(bitmap.copy(Bitmap.Config.ARGB_8888, false), deviceOrientation, extra);
        }
    }

    /**
     * Filters a snapshot of the camera's observer parts by type, so parts added or removed
     * meanwhile do not disturb the loops; the result is empty before setCamera.
     */
    private <T> List<T> parts(Class<T> type) {
        List<T> result = new ArrayList<>();
        if (camera == null) {
            return result;
        }
        for (Object part : new ArrayList<>(camera.getObserverManager().getParts())) {
            if (type.isInstance(part)) {
                result.add(type.cast(part));
            }
        }
        return result;
    }

    /**
     * NV21 to ARGB, turned upright by the frame's orientation and mirrored for the front camera.
     */
    static Bitmap toBitmap(byte[] nv21, int width, int height, int orientation, boolean mirror) {
        int[] argb = new int[width * height];
        byte[] rgba = toRgba(nv21, width, height);
        for (int index = 0; index < argb.length; index++) {
            // toRgba yields R, G, B, A bytes; this step packs them into ARGB ints, with alpha
            // forced to opaque.
            argb[index] = 0xff000000 | (rgba[index * 4] & 0xff) << 16 | (rgba[index * 4 + 1] & 0xff) << 8 | (rgba[index * 4 + 2] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // For example, orientation 0 or 360 with no mirror returns the unrotated bitmap as it is.
        if (orientation % 360 == 0 && !mirror) {
            return bitmap;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Rotation comes before mirroring, so the flip is across the rotated image; with 90 or 270
        // degrees, the resulting bitmap has width and height swapped.
        matrix.postRotate(orientation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    static byte[] toRgba(byte[] nv21, int width, int height) {
        byte[] rgba = new byte[width * height * 4];
        // NV21 is a full-size Y plane of width*height bytes followed by interleaved V,U pairs, one
        // pair for each 2x2 block of pixels.
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xff;
                // For example, with width 640, the pixel at row 3, column 5 reads V at 307200 +
                // 1*640 + 4 = 307844 and U at 307845.
                int uvIndex = uvRow + (col & ~1);
                // A chroma byte beyond the buffer reads as 128, which is zero colour, so a short
                // buffer gives grey pixels instead of throwing.
                int v = (uvIndex < nv21.length ? nv21[uvIndex] & 0xff : 128) - 128;
                int u = (uvIndex + 1 < nv21.length ? nv21[uvIndex + 1] & 0xff : 128) - 128;
                int index = (row * width + col) * 4;
                // Full-range BT.601 YUV-to-RGB coefficients.
                rgba[index] = (byte) clamp(y + 1.402f * v);
                rgba[index + 1] = (byte) clamp(y - 0.344f * u - 0.714f * v);
                rgba[index + 2] = (byte) clamp(y + 1.772f * u);
                rgba[index + 3] = (byte) 0xff;
            }
        }
        return rgba;
    }

    private static int clamp(float value) {
        // Clamps to 0..255 and truncates toward zero; for example, 255.9 gives 255 and 12.7 gives
        // 12.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    /**
     * Shows the preview frames.
     */
    public interface PreviewTarget {
        /** On the preview thread. */
        void onPreviewBitmap(Bitmap bitmap);
    }

    /**
     * Immutable, so a request read under the lock can be used safely after the lock is released.
     */
    private static class CaptureRequest {
        final boolean original;
        final boolean effect;
        final boolean repeat;
        final boolean withDetection;

        CaptureRequest(boolean original, boolean effect, boolean repeat, boolean withDetection) {
            this.original = original;
            this.effect = effect;
            this.repeat = repeat;
            this.withDetection = withDetection;
        }
    }

    public static class Builder {
        private InputCallbacks.CaptureCallback captureCallback;
        private ErrorListener errorListener;
        private boolean imageReader;
        private EglEngine engine;
        private FpsConfig fpsConfig;

        public Builder setCaptureCallback(InputCallbacks.CaptureCallback captureCallback) {
            this.captureCallback = captureCallback;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /** Whether frames may be read back through an ImageReader. */
        public Builder setUseImageReader(boolean imageReader) {
            this.imageReader = imageReader;
            return this;
        }

        public Builder setEngine(EglEngine engine) {
            this.engine = engine;
            return this;
        }

        public Builder setFpsConfig(FpsConfig fpsConfig) {
            this.fpsConfig = fpsConfig;
            return this;
        }

        /**
         * The engine may be left unset, in which case onPreviewFrame never queues a frame.
         */
        public CameraInput build() {
            return new CameraInput(this);
        }
    }
}

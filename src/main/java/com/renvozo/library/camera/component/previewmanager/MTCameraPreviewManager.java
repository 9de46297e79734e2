/*
 * Connects a camera session to a preview controller, runs optional detectors on frames that arrive
 * on a worker thread, and passes each rendered texture through a chain of preview filters.
 * onCreate builds the controller from the factory and registers the inner proxy callbacks.
 * beforeCameraStartPreview then sets the preview, detect and surface texture sizes. For each frame
 * the controller calls createFrame, which fills a pooled VideoFrame with detection results. It
 * then calls onModifyTexture, which hands those results to the detectors, returns the frame to the
 * pool and runs the enabled filters. Capture can switch the surface to full preview size and puts
 * back previewScale in its callbacks. The listener lists, filter arrays and dirty flags are
 * changed by public setters and read on the render thread.
 */
package com.renvozo.library.camera.component.previewmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.extension.PreviewExtension;
import com.renvozo.flycamera.ContinuousCapture.CaptureFrameCallback;
import com.renvozo.flycamera.ContinuousCapture.GLListener;
import com.renvozo.flycamera.ContinuousCapture.RenderParams;
import com.renvozo.flycamera.ContinuousCapture.SurfaceTextureListener;
import com.renvozo.flycamera.ContinuousCapture.TextureModifier;
import com.renvozo.flycamera.FrameSize;
import com.renvozo.flycamera.TextureRenderer;
import com.renvozo.flycamera.VideoFrame;
import com.renvozo.flycamera.audio.AudioSettings;
import com.renvozo.flycamera.callback.DetectCallback;
import com.renvozo.flycamera.callback.DetectFrame;
import com.renvozo.flycamera.callback.FirstFrameCallback;
import com.renvozo.flycamera.callback.RenderStatsCallback;
import com.renvozo.flycamera.callback.SegmentDetectCallback;
import com.renvozo.flycamera.engine.data.ImageData;
import com.renvozo.flycamera.engine.data.RenderInfo;
import com.renvozo.flycamera.engine.data.TimeStamper;
import com.renvozo.flycamera.engine.error.ErrorNotifier;
import com.renvozo.library.camera.BitmapUtils;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.FpsCounter;
import com.renvozo.library.camera.util.LogUtils;
import com.renvozo.library.camera.util.ObjectPool;
import com.renvozo.library.camera.util.TraceUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MTCameraPreviewManager
 * 相机预览管理器
 */
public class MTCameraPreviewManager extends CameraComponent {

    /**
     * Texture input modes, each holding an integer code; the OES value serves as the class
     * default.
     */
    private enum TextureModeEnum {
        TEXTURE_MODE_OES(0),
        TEXTURE_MODE_YUV(1);

        private int code;

        TextureModeEnum(int code) {
            this.code = code;
        }
    }

    /**
     * Processing orientations in degrees. AUTO carries -1 as a marker meaning "follow the device
     * orientation" and is never used as an angle; updateProcessOrientation and captureFrame test
     * for it by identity.
     */
    public enum OrientationModeEnum {
        ORIENTATION_AUTO(-1),
        ORIENTATION_90(90),
        ORIENTATION_180(180),
        ORIENTATION_270(270),
        ORIENTATION_0(0);

        private int mValue;

        OrientationModeEnum(int value) {
            this.mValue = value;
        }

        public int value() {
            return this.mValue;
        }
    }

    /**
     * Defaults shared by the manager and its Builder; the Builder starts with the same orientation
     * mode.
     */
    private static final TextureModeEnum defaultTextureMode = TextureModeEnum.TEXTURE_MODE_OES;
    private static final OrientationModeEnum defaultOrientationMode = OrientationModeEnum.ORIENTATION_AUTO;

    /**
     * Used only by playShutterSound to read a stream volume before the shutter sound plays;
     * obtained from the application context in onCreate.
     */
    private AudioManager audioManager;
    /**
     * Loaded with sound id 0 in onCreate, played by playShutterSound and released in onDestroy, so
     * it is null before onCreate.
     */
    private SoundPlayer volumeController;

    /**
     * UI线程Handler
     */
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GL环境生命周期监听器
     */
    @NonNull
    private final List<GlLifecycleListener> renderListeners = new ArrayList<GlLifecycleListener>(10);
    /**
     * Two GL texture ids freed together by notifyRenderStop on the GL thread; null means nothing
     * to delete.
     */
    private int[] textureIds = null;
    /**
     * Reset to 0 together with textureHeight whenever the GL environment is destroyed.
     */
    private int textureWidth = 0;
    private int textureHeight = 0;
    /**
     * Ratio of the surface texture size to the camera preview size. It is snapped to 4-pixel
     * alignment before preview starts and put back after a capture has resized the surface.
     */
    private float previewScale = 1.0f;
    /**
     * Fixed at construction from the Builder; AUTO makes processing follow the device orientation.
     */
    private OrientationModeEnum orientationMode = defaultOrientationMode;
    /**
     * True only while a capture has switched the surface to full size; the capture callbacks clear
     * it when they restore previewScale.
     */
    private boolean capturingFrame = false;
    /**
     * Cached so that onCreate can pass the latest value to a freshly created controller;
     * updateProcessOrientation recomputes it.
     */
    private int processOrientation;

    /**
     * 截屏监听器
     */
    @NonNull
    private final List<CaptureListener> captureListeners = new ArrayList<CaptureListener>(10);
    private int frameCounter = 0;
    private int captureCount = 0;

    /**
     * 纹理监听器
     */
    @NonNull
    private final List<TextureListener> textureListeners = new ArrayList<TextureListener>(10);

    /**
     * 像素监听器
     */
    @NonNull
    private final List<FrameDataListener> frameDataListeners = new ArrayList<FrameDataListener>(10);

    /**
     * Called first in onModifyTexture with each frame's RenderParams, before detection results are
     * dispatched and before any filter runs.
     */
    @NonNull
    private final List<ResultCallback> resultCallbacks = new ArrayList<ResultCallback>(10);

    /**
     * 滤镜部分
     */
    private boolean filtersDirty = true;
    /**
     * Full filter set as given to setFilters, kept by reference. activeFilters is rebuilt from its
     * enabled entries only when filtersDirty is set.
     */
    private PreviewFilter[] filters;
    /**
     * Enabled subset of filters in their original order. It is rebuilt lazily on the render thread
     * and set to null by releaseFilters.
     */
    private List<PreviewFilter> activeFilters = new ArrayList<PreviewFilter>();

    /**
     * 额外滤镜部分
     */
    private PreviewFilter[] extraFilters;

    /**
     * 额外滤镜插入位置
     */
    private int insertIndex = -2;
    /**
     * Set whenever activeFilters is rebuilt or the last extra filter changes. updateInsertIndex
     * recomputes insertIndex only while it is true; -2 in insertIndex means no insertion point.
     */
    private boolean insertIndexDirty = true;

    /**
     * ImageReader开关
     */
    private boolean imageReaderEnabled = true;

    /**
     * 错误通知
     */
    private ErrorNotifierProxy errorNotifier = new ErrorNotifierProxy();

    /**
     * 是否剪切输出的纹理。
     */
    private boolean cropOutputTexture = true;

    /**
     * FPS计算接口
     */
    private final FpsCounter outputFpsCounter;
    /**
     * Counts camera input frames. Its result goes to the layout in onPreviewFrameArrived, and
     * onCameraPreviewStopped resets it.
     */
    private final FpsCounter inputFpsCounter;

    /**
     * 自带的人脸检测
     */
    @Nullable
    private FaceDetector faceDetector;

    /**
     * 物体检测
     */
    @Nullable
    private ObjectDetector objectDetector;

    /**
     * slam检测器
     */
    private SlamDetector slamDetector;

    /**
     * HA检测器
     */
    private HaDetector haDetector;

    /**
     * 人像抠图检测器
     */
    private SegmentDetector segmentDetector;
    /**
     * Holder reused on every frame: matching face data is copied into it with copyTo before it is
     * dispatched.
     */
    private FaceData faceData = new FaceData();

    /**
     * 帧对象池
     */
    private ObjectPool<VideoFrame> framePool = new ObjectPool<>(4);

    /**
     * 帧缓冲区个数
     */
    private int imageCount;

    /**
     * 基础组件
     */
    private ErrorNotifier engineErrorListener;
    /**
     * Creates previewController in onCreate; by default this is the shared
     * DefaultPreviewControllerFactory instance.
     */
    private PreviewControllerFactory previewFactory;
    /**
     * Created in onCreate. Several methods call it without a null check and so must run after
     * onCreate.
     */
    private PreviewController previewController;
    private FpsStatsListener outputFpsListener;
    private FpsStatsListener inputFpsListener;
    private FpsStatsListener secondaryOutputFpsListener;
    /**
     * Target of every captureFrame result; with no callback set, captureFrame returns early.
     */
    private CaptureCallback captureCallback;

    /**
     * Last surface texture size given to the controller. Null forces the next
     * updateSurfaceTextureSize to apply, and beforeCameraStartPreview clears it for that reason.
     */
    private MTCamera.PreviewSize previewSize;

    /**
     * Copies the Builder settings and creates the FPS counters. An FPS callback is only made when
     * a listener would receive its result.
     */
    private MTCameraPreviewManager(Builder builder) {
        // 基础组件
        engineErrorListener = builder.errorListener;
        previewFactory = builder.previewFactory;
        previewScale = builder.previewScale;
        outputFpsListener = builder.outputFpsListener;
        inputFpsListener = builder.inputFpsListener;
        secondaryOutputFpsListener = builder.secondaryOutputFpsListener;
        orientationMode = builder.orientationMode;
        captureCallback = builder.captureCallback;
        cropOutputTexture = builder.cropOutputTexture;
        FpsCounter.Callback outputFpsCallback = null;
        // One output callback serves both listeners; it posts to mainHandler so that
        // FpsStatsListener, annotated MainThread, is never called on the render thread.
        if (outputFpsListener != null || secondaryOutputFpsListener != null) {
            outputFpsCallback = new FpsCounter.Callback() {

                @Override
                public void onFpsUpdate(final long time, final Map<String, FpsCounter.FpsInfo> fpsDataMap) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (outputFpsListener != null) {
                                outputFpsListener.onStats(time, fpsDataMap);
                            }

                            if (secondaryOutputFpsListener != null) {
                                secondaryOutputFpsListener.onStats(time, fpsDataMap);
                            }
                        }
                    });
                }
            };
        }

        // Left null when there is no input listener, so inputFpsCounter still counts but reports
        // to no one.
        FpsCounter.Callback inputFpsCallback = null;
        if (inputFpsListener != null) {
            inputFpsCallback = new FpsCounter.Callback() {
                @Override
                public void onFpsUpdate(final long frameTime, final Map<String, FpsCounter.FpsInfo> fpsDataMap) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inputFpsListener.onStats(frameTime, fpsDataMap);
                        }
                    });
                }
            };
        }

        // Both counters are created even with a null callback; builder.fpsEnabled decides whether
        // they are enabled, and it defaults to false.
        outputFpsCounter = new FpsCounter("OutputFps", outputFpsCallback);
        inputFpsCounter = new FpsCounter("InputFps", inputFpsCallback);
        outputFpsCounter.setEnabled(builder.fpsEnabled);
        inputFpsCounter.setEnabled(builder.fpsEnabled);

        // Passed unchanged to the controller in onCreate; the Builder default is -1.
        imageCount = builder.imageCount;
        setEnabled(true);
    }

    /**
     * GL环境创建、销毁回调
     */
    private final class RenderLifecycleProxy implements GLListener {

        /**
         * Runs on the GL thread when the controller's GL context exists and forwards to
         * notifyRenderStart, so GlLifecycleListeners can create GL objects there.
         */
        @Override
        public void onGLCreated() {
            notifyRenderStart();
        }

        /**
         * Forwards to notifyRenderStop, which deletes this manager's textures before telling the
         * listeners.
         */
        @Override
        public void onGLDestroyed() {
            notifyRenderStop();
        }
    }

    /**
     * SurfaceTexture创建、销毁回调
     */
    private final class SurfaceLifecycleListener implements SurfaceTextureListener {

        /**
         * Stored here because onSurfaceTextureDestroyed takes no argument, while the manager's
         * destroy path needs the same texture instance.
         */
        private SurfaceTexture surfaceTexture;

        @Override
        @WorkerThread
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            surfaceTexture = surface;
            // Notifies the camera and the texture listeners before frame callbacks are attached.
            onSurfaceTextureAvailable(surfaceTexture);
            // From API 21 the frame listener can be bound to the camera handler, so
            // onFrameAvailable runs on that handler's thread; older levels only offer the overload
            // without a handler.
            if (Build.VERSION.SDK_INT >= 21) {
                surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener(), getCamera().getHandler());
            } else {
                surfaceTexture.setOnFrameAvailableListener(new FrameAvailableListener());
            }
        }

        @Override
        @WorkerThread
        public void onSurfaceTextureDestroyed() {
            MTCameraPreviewManager.this.onSurfaceTextureDestroyed(surfaceTexture);
        }
    }

    /**
     * 人像抠图检测回调
     */
    private final class SegmentProxy implements SegmentDetectCallback {

        @Override
        public void onSegmentDetect(ImageData imageData, ByteBuffer bufferY, byte[] array, int width,
                      int height, int outWidth, int outHeight, int dataLenY, int dataLenUV, int dataTotalLen,
                      int format, int stride, boolean mirror, int pts) {
            // Only forwards; detectSegment does nothing unless a segment detector is set and
            // enabled.
            detectSegment(imageData, bufferY, array, width, height, outWidth, outHeight,
                    dataLenY, dataLenUV, dataTotalLen, format, stride, mirror, pts);
        }
    }

    /**
     * SurfaceTexture新帧回调
     */
    private final class FrameAvailableListener implements
            SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
            // Each new camera image in the SurfaceTexture asks the controller for one render pass.
            // The null check covers frames that arrive before onCreate has set the controller.
            if (previewController != null) {
                previewController.requestRender();
            }
        }
    }

    /**
     * 第一帧回调
     */
    private final class PreviewStartListener implements FirstFrameCallback {

        @Override
        public void onFirstFrame() {
            // The controller reports the first frame from its own thread; posting moves
            // onFirstFrameAvailable onto the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameAvailable();
                }
            });
        }
    }

    /**
     * 预览帧率统计回调
     */
    private final class OutputFpsListener implements RenderStatsCallback {

        @Override
        public void onRenderEvent(int cmd, RenderInfo params) {
            // Only event 0 is counted as an output frame. The frame's own timestamp drives the
            // counter, and only positive rates are pushed to the layout.
            if (cmd == 0) {
                MTCameraLayout layout = getCameraLayout();
                if (layout != null) {
                    long fps = outputFpsCounter.update(
                            params.frameInfo.timer.getTimestamp());
                    if (fps > 0) {
                        layout.setFps(fps);
                    }
                }
            }
        }
    }

    /**
     * 检测回调
     */
    private final class FrameProcessorProxy implements DetectCallback {

        @Override
        public VideoFrame onDetect(DetectFrame result) {
            // Called by the controller on its detect thread; the returned frame comes back later
            // as RenderParams.frame in onModifyTexture.
            return createFrame(result);
        }
    }

    /**
     * 纹理数据修改回调接口调用
     */
    private final class ResultProxy implements TextureModifier {

        @Override
        public void modify(RenderParams params) {
            // Called on the render thread for each frame before it is shown.
            onModifyTexture(params);
        }
    }

    /**
     * 错误通知回调代理
     */
    private class ErrorNotifierProxy implements ErrorNotifier {

        @Override
        public void notifyError(int type, String info) {
            // Logs the code, then for codes 16 and 18 turns off the image reader and restarts
            // preview on the main thread. After that isImageReaderEnabled is false, so
            // needPreviewFrame reports true for the restarted session. Every code, handled or not,
            // is then passed to the external listener.
            LogUtils.error("MTCameraPreviewManager", "MTErrorNotifierProxy notifyError code:" + type);
            switch (type) {
                case 16:
                case 18:
                    setEnableImageReader(false);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getCamera().restartPreview();
                        }
                    });
                    break;
            }
            if (engineErrorListener != null) {
                engineErrorListener.notifyError(type, info);
            }
        }
    }

    /**
     * 构造者
     */
    public static final class Builder {

        /**
         * Constructor defaults. The previewScale of 1.0 means the surface matches the camera
         * preview size until it is changed.
         */
        private PreviewControllerFactory previewFactory = DefaultPreviewControllerFactory.getInstance();
        private float previewScale = 1.0f;
        private FpsStatsListener outputFpsListener;
        private FpsStatsListener inputFpsListener;
        private FpsStatsListener secondaryOutputFpsListener;
        private OrientationModeEnum orientationMode = defaultOrientationMode;
        /**
         * -1 is passed unchanged to the controller's setImageCount.
         */
        private int imageCount = -1;

        private CaptureCallback captureCallback;
        private ErrorNotifier errorListener;
        /**
         * Copied into the manager and given both to the controller in onCreate and to the layout
         * in onViewCreated.
         */
        private boolean cropOutputTexture = true;

        public Builder setImageCount(int count) {
            imageCount = count;
            return this;
        }

        public Builder setErrorListener(ErrorNotifier listener) {
            this.errorListener = listener;
            return this;
        }

        public Builder setOrientationMode(OrientationModeEnum mode) {
            orientationMode = mode;
            return this;
        }

        public Builder setCaptureCallback(CaptureCallback callback) {
            captureCallback = callback;
            return this;
        }

        // 是否统计帧率
        boolean fpsEnabled = false;

        /**
         * Each call creates a new manager; the Builder keeps its values, so it can build more than
         * one with the same settings.
         */
        public MTCameraPreviewManager build() {
            return new MTCameraPreviewManager(this);
        }
    }

    /**
     * 人脸检测
     */
    @WorkerThread
    private FaceData detectFace(int rotation, ByteBuffer bufferV, byte[] array,
                                int width, int height, float scale, boolean mirror, TimeStamper timeStamper) {
        // Returns null when no face detector is set or it is disabled. The trace section and the
        // optional timestamper bracket only the detect call, so the measured time leaves out this
        // check.
        FaceData data = null;
        if (faceDetector != null && faceDetector.isEnabled()) {
            TraceUtils.beginSection("MTFaceDetector");
            if (timeStamper != null) {
                timeStamper.begin("Face_Detect");
            }
            data = faceDetector.detect(rotation, bufferV, array, width, height, scale, mirror);
            TraceUtils.endSection();
            if (timeStamper != null) {
                timeStamper.end("Face_Detect");
            }
        }
        return data;
    }

    /**
     * Returns null unless the HA detector exists and is enabled. It uses the ByteBuffer with its
     * own width, height and format, not the byte array used for face detection.
     */
    @WorkerThread
    private Object detectHa(ByteBuffer buffer, int width, int height, int rotation, boolean mirror, int format,
                            TimeStamper timeStamper) {
        Object result = null;
        if (haDetector != null && haDetector.isEnabled()) {
            TraceUtils.beginSection("MTHADetector");
            if (timeStamper != null) {
                timeStamper.begin("HA_Detect");
            }
            result = haDetector.detect(buffer, width, height, rotation, mirror, format);
            TraceUtils.endSection();
            if (timeStamper != null) {
                timeStamper.end("HA_Detect");
            }
        }
        return result;
    }

    /**
     * Hands the result, the frame bytes and their geometry to the face detector, together with the
     * facing of the current camera. onModifyTexture also calls it with null, so the detector is
     * told on each frame when no faces apply.
     */
    @WorkerThread
    private void dispatchFaceResult(FaceData result, RenderParams params) {
        if (faceDetector != null) {
            final MTCamera.CameraInfo cameraInfo = getCameraInfo();
            assert cameraInfo != null;
            MTCamera.Facing facing = cameraInfo.getFacing();
            faceDetector.onFaceResult(result, params.data, params.width, params.height, params.rotation,
                    params.mirror, facing);
        }
    }

    /**
     * Runs once per detect frame on the worker thread and fills the DetectResult carried in the
     * pooled frame's tag. Face and object detection and SLAM need the byte array; HA needs the
     * buffer and params.needHaDetect. Object and HA results are cleared first because a pooled
     * frame still holds the values of its last use. Frame data listeners are called on every
     * frame, even when params.data is null.
     */
    @WorkerThread
    protected VideoFrame createFrame(DetectFrame params) {
        TimeStamper timeStamper = params.timeStamper;
        VideoFrame videoFrame = obtainFrame();
        DetectResult result = (DetectResult) videoFrame.tag;
        result.objectResult = null;
        result.haResult = null;

        if (params.data != null) {
            FaceData faceData = detectFace(params.rotation, params.buffer, params.data, params.width, params.height,
                    previewScale, params.mirror, timeStamper);
            result.faceData = faceData;
            // faceCount is 0 when detection was skipped or returned null.
            videoFrame.faceCount = faceData != null ? faceData.getFaceCount() : 0;
            // Recorded so that onModifyTexture can accept results taken from the camera that is
            // still open even if rotation has changed.
            videoFrame.cameraId = getCamera().getCameraId();
            // Object detection runs only when face detection could run, because it needs the same
            // byte array and uses the same previewScale.
            if (objectDetector != null && objectDetector.isEnabled()) {
                Object objectResult = objectDetector.detect(params.rotation, params.buffer, params.data,
                        params.width, params.height, previewScale, params.mirror);
                result.objectResult = objectResult;
            }
        }

        // HA detection uses the buffer's own dimensions, which can differ from params.width and
        // params.height.
        if (params.buffer != null && params.needHaDetect) {
            Object haResult = detectHa(params.buffer, params.bufferWidth, params.bufferHeight, params.rotation,
                    params.mirror, params.format, timeStamper);
            result.haResult = haResult;
        }

        if (params.data != null) {
            detectSlam(params.data, params.width, params.height, params.format, timeStamper);
        }
        // Listeners get the raw array, format and size used for detection, on the detect thread.
        for (int i = 0; i < frameDataListeners.size(); i++) {
            frameDataListeners.get(i).onFrameData(params.data, params.format, params.width, params.height);
        }
        return videoFrame;
    }

    @WorkerThread
    private void detectSegment(ImageData imageData, ByteBuffer bufferY, byte[] array, int width,
                               int height, int outWidth, int outHeight, int dataLenY, int dataLenUV, int dataTotalLen,
                               int format, int stride, boolean mirror, int pts) {
        // Unlike the other detectors this one takes no timestamper, so only a trace section marks
        // its time.
        if (segmentDetector != null && segmentDetector.isEnabled()) {
            TraceUtils.beginSection("MTSegmentDetector");
            segmentDetector.detect(imageData, bufferY, array, width, height, outWidth, outHeight,
                    dataLenY, dataLenUV, dataTotalLen, format, stride, mirror, pts);
            TraceUtils.endSection();
        }
    }

    @WorkerThread
    private void detectSlam(byte[] array, int width, int height, int pixFormat, TimeStamper timeStamper) {
        // Runs after face, object and HA detection in createFrame; its result is not stored in
        // DetectResult.
        if (slamDetector != null && slamDetector.isEnabled()) {
            TraceUtils.beginSection("MTSlamDetector");
            if (timeStamper != null) {
                timeStamper.begin("Slam_Detect");
            }
            slamDetector.detect(array, width, height, pixFormat);
            TraceUtils.endSection();
            if (timeStamper != null) {
                timeStamper.end("Slam_Detect");
            }
        }
    }

    @WorkerThread
    private void dispatchObjectResult(Object result, RenderParams params) {
        // Gets the same arguments as dispatchFaceResult; a null result tells the detector that
        // this frame has no matching object data.
        if (objectDetector != null) {
            final MTCamera.CameraInfo cameraInfo = getCameraInfo();
            assert cameraInfo != null;
            MTCamera.Facing facing = cameraInfo.getFacing();
            if (objectDetector != null) {
                objectDetector.onObjectResult(result, params.data, params.width, params.height, params.rotation,
                        params.mirror, facing);
            }
        }
    }

    /**
     * Called on every rendered frame, also with a null result, so the HA detector decides what an
     * empty frame means.
     */
    private void applyHaResult(Object result, int rotation, boolean mirror) {
        if (haDetector != null) {
            haDetector.applyResult(result, rotation, mirror);
        }
    }

    /**
     * The pool returns null when it is empty. Only new frames get a fresh DetectResult as their
     * tag; pooled frames keep theirs, so every frame made here carries a DetectResult.
     */
    private VideoFrame obtainFrame() {
        VideoFrame videoFrame = framePool.acquire();
        if (videoFrame == null) {
            videoFrame = new VideoFrame();
            videoFrame.tag = new DetectResult();
        }
        return videoFrame;
    }

    /**
     * Returns the frame to the pool after onModifyTexture has read its results; null is ignored.
     */
    private void releaseFrame(VideoFrame videoFrame) {
        if (videoFrame != null) {
            framePool.release(videoFrame);
        }
    }

    /**
     * Walks extraFilters from last to first and stops at the first enabled one. It sets
     * insertIndex to that filter's position in activeFilters, or -2 if the filter is absent or
     * none is enabled. Example: active [A,X,B], extra [X,Y] with Y disabled gives i=1 skipped,
     * then X found at j=1, so insertIndex becomes 1. If extraFilters or activeFilters is empty,
     * insertIndex keeps its value, but the dirty flag is still cleared.
     */
    private void updateInsertIndex() {
        if (insertIndexDirty) {
            if (extraFilters != null && extraFilters.length > 0) {
                for (int i = extraFilters.length - 1; i >= 0; i--) {
                    PreviewFilter filter = extraFilters[i];
                    if (filter.isEnabled()) {
                        for (int j = 0; j < activeFilters.size(); j++) {
                            if (activeFilters.get(j) == filter) {
                                insertIndex = j;
                                break;
                            } else if (j == activeFilters.size() - 1) {
                                insertIndex = -2;
                            }
                        }
                        break;
                    } else if (i == 0) {
                        insertIndex = -2;
                    }
                }
            }
            insertIndexDirty = false;
        }
    }

    /**
     * Runs on the render thread in the order the callbacks were added.
     */
    private void notifyFrameListeners(RenderParams params) {
        for (int i = 0; i < resultCallbacks.size(); i++) {
            resultCallbacks.get(i).onResult(params);
        }
    }

    /**
     * The controller gets the image reader flag now, so later calls to setEnableImageReader only
     * change what needPreviewFrame reports. Every proxy is registered before preview can start, so
     * no callback from the controller finds a missing handler.
     */
    @Override
    protected void onCreate(@NonNull CameraContainer session, @Nullable Bundle savedInstanceState) {
        super.onCreate(session, savedInstanceState);

        Context context = getContext();
        previewController = previewFactory.create(context, isImageReaderEnabled(),
                engineErrorListener);
        previewController.setCameraHandler(getCamera().getHandler());
        previewController.setSurfaceTextureListener(new SurfaceLifecycleListener());
        previewController.setFirstFrameCallback(new PreviewStartListener());
        previewController.setRenderStatsCallback(new OutputFpsListener());
        previewController.setGLListener(new RenderLifecycleProxy());
        previewController.setTextureModifier(new ResultProxy());
        previewController.setSegmentDetectCallback(new SegmentProxy());
        // processOrientation is still 0 here unless updateProcessOrientation ran before onCreate.
        previewController.setProcessOrientation(processOrientation);
        previewController.setErrorNotifier(errorNotifier);
        previewController.setImageCount(imageCount);
        previewController.setEnableCropOutputTexture(cropOutputTexture);

        // Loads sound id 0 so that playShutterSound can play it without loading on demand.
        volumeController = new SoundPlayer();
        volumeController.load(0);
        audioManager = (AudioManager) context.getApplicationContext().
                getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Puts the controller's preview view into the layout at full size and passes it the crop
     * setting. The layout's show-FPS flag is read only once, here.
     */
    @Override
    protected void onViewCreated(@NonNull CameraContainer session, @NonNull MTCameraLayout
            layout, Bundle savedInstanceState) {
        super.onViewCreated(session, layout, savedInstanceState);

        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addPreviewView(previewController.getPreviewView(), layoutParams);
        layout.setEnableCropOutputTexture(cropOutputTexture);

        outputFpsCounter.setShowFps(layout.isShowFps());
        inputFpsCounter.setShowFps(layout.isShowFps());
    }

    /**
     * Passes lifecycle on to the controller; the null check covers calls made before onCreate.
     */
    @Override
    protected void onResume(@NonNull CameraContainer session) {
        super.onResume(session);
        if (previewController != null) {
            previewController.onResume();
        }
    }

    @Override
    protected void onPause(@NonNull CameraContainer session) {
        super.onPause(session);
        if (previewController != null) {
            previewController.onPause();
        }
    }

    /**
     * The controller is destroyed first, then the filter references are dropped and the sound
     * player is freed.
     */
    @Override
    protected void onDestroy(@NonNull CameraContainer session) {
        super.onDestroy(session);
        if (previewController != null) {
            previewController.onDestroy();
        }
        releaseFilters();
        volumeController.release();
    }

    /**
     * Calls the controller without a null check, so it relies on onCreate having run.
     */
    @Override
    protected void onCameraClosed() {
        super.onCameraClosed();
        previewController.onCameraClosed();
    }

    /**
     * Passes the mask straight on; previewController must already exist.
     */
    public void setRenderMask(long mask) {
        previewController.setRenderMask(mask);
    }

    public void setPreviewExtension(PreviewExtension extension) {
        previewController.setPreviewExtension(extension);
    }

    /**
     * 供业务层控制预览开关
     */
    public void setPreviewEnabled(boolean enable) {
        previewController.setPreviewEnabled(enable);
    }

    /**
     * 人脸识别等数据传送开关，该开关不能控制预览。
     */
    private boolean isImageReaderEnabled() {
        // The image reader path needs API 19 or later and the flag; this also decides
        // needPreviewFrame.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && imageReaderEnabled);
    }

    /**
     * The camera is told on the main thread through a post, but texture listeners run at once on
     * this worker thread, so they can see the texture before the camera does.
     */
    @WorkerThread
    protected void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture) {
        final SurfaceTexture surface = surfaceTexture;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCamera().onSurfaceTextureCreated(surface);
            }
        });

        for (int i = 0; i < textureListeners.size(); i++) {
            textureListeners.get(i).onTextureAvailable(surface);
        }
    }

    /**
     * Same split as creation: the camera hears about it later on the main thread, while texture
     * listeners hear about it at once on this thread.
     */
    @WorkerThread
    protected void onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        final SurfaceTexture surface = surfaceTexture;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCamera().onSurfaceTextureDestroyed(surface);
            }
        });

        for (int i = 0; i < textureListeners.size(); i++) {
            textureListeners.get(i).onTextureReleased(surface);
        }
    }

    /**
     * Byte-array frames arrive here when needPreviewFrame is true and are passed on to the
     * controller.
     */
    @Override
    @WorkerThread
    protected void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        if (previewController != null) {
            previewController.onPreviewFrame(data);
        }
    }

    /**
     * 将当前纹理交给预览控制器
     */
    private void dispatchFrame(TextureRenderer frameBuffer, int texture) {
        // Hands the controller the texture id chosen by processFrame, together with the renderer
        // that holds it.
        if (previewController != null) {
            previewController.onTextureReady(frameBuffer, texture);
        }

    }

    /**
     * Scales the preview down so its shorter side is at most 480 pixels and keeps the aspect
     * ratio; smaller sizes are returned unchanged. Example: 1920x1080 gives factor 480/1080, so
     * the result is 853x480 after truncation, while 640x480 stays 640x480.
     */
    private int[] computeDetectSize(MTCamera.PreviewSize size) {
        int detectWidth;
        int detectHeight;
        int sourceWidth = size.width;
        int sourceHeight = size.height;
        if (Math.min(sourceWidth, sourceHeight) <= 480) {
            detectWidth = sourceWidth;
            detectHeight = sourceHeight;
        } else {
            float factor = 480f / Math.min(sourceWidth, sourceHeight);
            detectWidth = (int) (sourceWidth * factor);
            detectHeight = (int) (sourceHeight * factor);
        }
        return new int[]{detectWidth, detectHeight};
    }

    /**
     * 调整缩放比例，使缩放后的宽高4字节对齐且宽高比与相机预览尺寸一致
     */
    private float snapScaleToAlignment(float scale) {
        // Looks for a width and height near the scaled size that are both multiples of 4 and have
        // exactly the preview aspect ratio, trying offsets up to 19 pixels on each axis. Example:
        // 1280x720 at 0.34 gives 435x244; at i=13 and j=8 it finds 448x252, so it returns 448/1280
        // = 0.35. Without camera info, a controller, a preview size or a match, the input scale is
        // returned.
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null || previewController == null) {
            return scale;
        }

        MTCamera.PreviewSize size = cameraInfo.getPreviewSize();
        if (size == null) {
            return scale;
        }

        int width = (int) (size.width * scale);
        int height = (int) (size.height * scale);
        if (width % 4 != 0 || height % 4 != 0) {
            float ratio = (float) size.width / size.height;

            int maxDelta = 20;
            for (int i = 0; i < maxDelta; i++) {
                for (int j = 0; j < maxDelta; j++) {
                    float plusW = width + i;
                    float minusW = width - i;
                    float plusH = height + j;
                    float minusH = height - j;

                    if (plusW % 4 == 0) {
                        if ((plusW / plusH == ratio && plusH % 4 == 0)
                                || (plusW / minusH == ratio && minusH % 4 == 0)) {
                            return plusW / size.width;
                        }
                    }

                    if (minusW % 4 == 0) {
                        if ((minusW / plusH == ratio && plusH % 4 == 0)
                                || (minusW / minusH == ratio && minusH % 4 == 0)) {
                            return minusW / size.width;
                        }
                    }
                }
            }
        }
        return scale;
    }

    /**
     * 按比例更新预览输出surface大小
     *
     * @param scale surface纹理相对相机预览尺寸的比例
     * @return 如果surface大小变更则返回true
     */
    private boolean updateSurfaceTextureSize(float scale) {
        // Truncates preview size times scale, and only when the result differs from the cached
        // previewSize does it push the size to the controller and cache it. Example: 1280x720 at
        // 0.35 gives 448x252.
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null || previewController == null) {
            return false;
        }

        MTCamera.PreviewSize size = cameraInfo.getPreviewSize();
        if (size == null) {
            return false;
        }

        int width = (int) (size.width * scale);
        int height = (int) (size.height * scale);
        if (previewSize == null || previewSize.width != width || previewSize.height != height) {
            LogUtils.debug("MTCameraPreviewManager", "Set surface texture size: " + width + "x" + height);
            previewController.setSurfaceTextureSize(width, height);
            previewSize = new MTCamera.PreviewSize(width, height);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Computes a size like updateSurfaceTextureSize but applies nothing. It returns null when the
     * surface already has that size or information is missing, so captureFrame then passes no size
     * and leaves capturingFrame false.
     */
    private MTCamera.PreviewSize computeCaptureSize(float scale) {
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo == null || previewController == null) {
            return null;
        }

        MTCamera.PreviewSize originSize = cameraInfo.getPreviewSize();
        if (originSize == null) {
            return null;
        }

        int expectWidth = (int) (originSize.width * scale);
        int expectHeight = (int) (originSize.height * scale);
        if (previewSize == null || previewSize.width != expectWidth || previewSize.height != expectHeight) {
            LogUtils.debug("MTCameraPreviewManager",
                    "getCapture surface texture size: " + expectWidth + "x" + expectHeight);
            return new MTCamera.PreviewSize(expectWidth, expectHeight);
        } else {
            return null;
        }
    }

    /**
     * In AUTO mode, device orientation 90 gives (90+90)%360 = 180; the fixed mode ORIENTATION_270
     * gives (270+90)%360 = 0. The value is cached so that onCreate can apply it too.
     */
    private void updateProcessOrientation() {
        if (previewController != null) {
            if (orientationMode == OrientationModeEnum.ORIENTATION_AUTO) {
                processOrientation = (getDeviceOrientation() + 90) % 360;
                previewController.setProcessOrientation(processOrientation);
                LogUtils.debug("MTCameraPreviewManager", "Update process orientationA: " + processOrientation);
            } else {
                processOrientation = (orientationMode.value() + 90) % 360;
                previewController.setProcessOrientation(processOrientation);
                LogUtils.debug("MTCameraPreviewManager", "Update process orientationB: " + processOrientation);
            }
        }
    }

    /**
     * 改变预览输出的大小
     *
     * @param scale 相对相机预览尺寸的缩放比例
     */
    @MainThread
    public void setPreviewScale(float scale) {
        // Stores the raw scale, and the surface resizes at once; alignment snapping happens only
        // in beforeCameraStartPreview.
        previewScale = scale;
        updateSurfaceTextureSize(scale);
    }

    /**
     * Runs on the GL thread in the order the listeners were added.
     */
    @WorkerThread
    protected void notifyRenderStart() {
        for (int i = 0; i < renderListeners.size(); i++) {
            renderListeners.get(i).onGlCreated();
        }
    }

    /**
     * Frees both textures while the GL context still exists, then resets the cached size so the
     * next context starts from zero, and tells the listeners last.
     */
    @WorkerThread
    protected void notifyRenderStop() {
        if (textureIds != null) {
            GLES20.glDeleteTextures(2, textureIds, 0);
            textureIds = null;
        }
        textureWidth = 0;
        textureHeight = 0;
        for (int i = 0; i < renderListeners.size(); i++) {
            renderListeners.get(i).onGlDestroyed();
        }
    }

    /**
     * 重新设置滤镜
     */
    public void setFilters(@NonNull PreviewFilter... filter) {
        // An empty call is ignored and keeps the current filters. Entries are compared by
        // identity, and the dirty flag is set only on a change in length or in an element.
        // Switching a filter's enabled state without replacing it needs markFiltersDirty.
        if (filter.length != 0) {
            if (this.filters != null) {
                if (this.filters.length == filter.length) {
                    for (int i = 0; i < this.filters.length; i++) {
                        if (this.filters[i] != filter[i]) {
                            filtersDirty = true;
                            break;
                        }
                    }
                } else {
                    filtersDirty = true;
                }
            } else {
                filtersDirty = true;
            }

            this.filters = filter;
        }
    }


    /**
     * Forces refreshActiveFilters to rebuild on the next frame, for instance after a filter's
     * isEnabled result has changed.
     */
    public void markFiltersDirty() {
        filtersDirty = true;
    }


    /**
     * Rebuilds activeFilters from the enabled entries only when dirty. Because the positions can
     * move, it also marks insertIndex for recomputation.
     */
    private void refreshActiveFilters() {
        if (filtersDirty) {
            activeFilters.clear();
            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i].isEnabled()) {
                        activeFilters.add(filters[i]);
                    }
                }
            }
            insertIndexDirty = true;
            filtersDirty = false;
        }
    }

    /**
     * 重新设置额外滤镜，额外滤镜会插入到滤镜列表中。如果是null或空表示不插入。
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setExtraFilters(PreviewFilter... filter) {
        // Null or empty removes the insertion point at once, but extraFilters keeps its old array
        // and the dirty flag is left as it was.
        if (filter == null || filter.length == 0) {
            insertIndex = -2;
            return;
        }
        // Only the last extra filter is compared by identity; if it is the same object the index
        // is not recomputed, even when the earlier entries differ.
        if (extraFilters != null) {
            if (extraFilters[extraFilters.length - 1] == filter[filter.length - 1]) {
                insertIndexDirty = false;
            } else {
                insertIndexDirty = true;
            }
        } else {
            insertIndexDirty = true;
        }

        extraFilters = filter;
    }

    /**
     * Called from onDestroy. After it, activeFilters is null.
     */
    private void releaseFilters() {
        if (filters != null) {
            filters = null;
        }
        if (activeFilters != null) {
            activeFilters.clear();
            activeFilters = null;
        }
    }


    /**
     * Rejects null and duplicates; returns true only when the listener was added. The same rule
     * applies to the other add methods.
     */
    public boolean addCaptureListener(CaptureListener captureListener) {
        if (captureListener != null && !captureListeners.contains(captureListener)) {
            return captureListeners.add(captureListener);
        }
        return false;
    }

    public boolean addResultCallback(ResultCallback callback) {
        if (callback != null && !resultCallbacks.contains(callback)) {
            return resultCallbacks.add(callback);
        }
        return false;
    }

    /**
     * 添加GL环境生命周期监听器
     */
    @AnyThread
    public boolean addGlLifecycleListener(GlLifecycleListener listener) {
        if (listener != null && !renderListeners.contains(listener)) {
            return renderListeners.add(listener);
        }
        return false;
    }


    /**
     * Brings the active list and insertion index up to date, then runs each enabled filter on the
     * renderer's textures and framebuffers and stores the texture id each returns as the
     * renderer's result. The preview texture goes to the controller before the first filter when
     * insertIndex is -2, or after filter insertIndex unless that filter is the last. Example:
     * three active filters with insertIndex 1 hand the texture over after the second one. With no
     * active filters nothing is handed over here.
     */
    private void processFrame(TextureRenderer textureRenderer, RenderParams params) {
        refreshActiveFilters();
        updateInsertIndex();

        int filterSize = activeFilters.size();
        for (int i = 0; i < filterSize; i++) {
            if (i == 0 && insertIndex == -2) {
                dispatchFrame(textureRenderer, textureRenderer.getInputTexture());
            }
            PreviewFilter filter = activeFilters.get(i);
            // Each filter is timed under its own name, so two filters with the same name share one
            // timing key.
            if (params.timeStamper != null) {
                params.timeStamper.begin(filter.getName());
            }
            textureRenderer.setResultTexture(filter.apply(textureRenderer.getWidth(), textureRenderer.getHeight(),
                    textureRenderer.getInputTexture(), textureRenderer.getOutputTexture(),
                    textureRenderer.getInputFrameBuffer(), textureRenderer.getOutputFrameBuffer()));
            if (params.timeStamper != null) {
                params.timeStamper.end(filter.getName());
            }
            if (i == insertIndex) {
                if (i != filterSize - 1) {
                    dispatchFrame(textureRenderer, textureRenderer.getInputTexture());
                }
            }
        }
    }

    /**
     * 绘制帧数据
     *
     * @param params 渲染参数，参考RenderParams定义
     */
    @WorkerThread
    public void onModifyTexture(RenderParams params) {
        // Runs on the render thread. Result callbacks come first; then the detection results
        // carried by the frame go to the detectors. The frame is returned to the pool before the
        // filters run.
        final TextureRenderer textureRenderer = params.renderer;
        notifyFrameListeners(params);
        //获取帧视频数据
        final VideoFrame videoFrame = params.frame;
        if (videoFrame != null) {
            DetectResult result = (DetectResult) videoFrame.tag;
            if (result != null) {
                FaceData faceData = result.faceData;
                // A face result is used when either its rotation or its camera id still matches
                // the current state; otherwise null goes out for this frame.
                if (faceData != null && (videoFrame.rotation == params.rotation
                        || videoFrame.cameraId == getCamera().getCameraId())) {
                    // Copied into the shared holder before dispatch, so the detector's callback
                    // receives this holder and not the pooled frame's data.
                    faceData.copyTo(this.faceData);
                    if (faceDetector != null) {
                        faceDetector.updateFaces(faceData);
                    }
                    //响应回调
                    dispatchFaceResult(this.faceData, params);
                } else {
                    dispatchFaceResult(null, params);
                }

                Object objectResult = result.objectResult;
                // Object results are accepted under the same rotation or camera-id rule as faces.
                if (objectResult != null && (videoFrame.rotation == params.rotation
                        || videoFrame.cameraId == getCamera().getCameraId())) {
                    if (objectDetector != null) {
                        objectDetector.updateObject(objectResult);
                    }
                    dispatchObjectResult(objectResult, params);
                } else {
                    dispatchObjectResult(null, params);
                }
                // HA results are applied with the current render rotation and mirror, not the
                // values taken at detect time.
                applyHaResult(result.haResult, params.rotation, params.mirror);
            }
            // After release, the frame and its DetectResult may be handed out again by
            // obtainFrame.
            releaseFrame(videoFrame);
        }

        processFrame(textureRenderer, params);
    }

    @Override
    public void onDisplayOrientationChanged(int newOrientation) {
        super.onDisplayOrientationChanged(newOrientation);
        // The orientation and display rect are read again from the camera and layout; nothing
        // happens until all three objects exist.
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        MTCameraLayout cameraLayout = getCameraLayout();
        PreviewController controller = previewController;
        if (controller != null && cameraInfo != null && cameraLayout != null) {
            controller.setDisplayOrientation(cameraInfo.getDisplayOrientation());
            controller.setDisplayRectOnSurface(cameraLayout.getDisplayRectOnSurface());
        }
    }

    @Override
    protected void onCameraOpenSuccess(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraOpenSuccess(camera, cameraInfo);
        // Clears the first-frame flag so onFirstFrame for the newly opened camera counts again;
        // the controller then learns the camera id and display orientation.
        setFirstFrameRendered(false);
        if (previewController != null) {
            previewController.setCameraId(camera.getCameraId());
            previewController.setDisplayOrientation(cameraInfo.getDisplayOrientation());
        }
    }

    @Override
    protected void onOutputSizeChanged(@NonNull MTCamera.PreviewSize outputSize) {
        super.onOutputSizeChanged(outputSize);
        // Calls the controller without a null check; this runs only after onCreate.
        previewController.setOutputSize(outputSize.width, outputSize.height);
    }

    @Override
    protected void onDisplayRectChanged(@NonNull Rect newDisplayRect, @NonNull Rect newTextureRect) {
        // Sends the layout's container rect and texture rect to the controller;
        // onTextureRectChanged does exactly the same.
        super.onDisplayRectChanged(newDisplayRect, newTextureRect);
        MTCameraLayout cameraLayout = getCameraLayout();
        if (cameraLayout != null) {
            RectF containerRect = cameraLayout.getPreviewRect(true);
            Rect textureRect = cameraLayout.getTextureRect();
            previewController.setDisplayRectOnSurface(containerRect);
            previewController.setTextureRect(textureRect);
        }
    }

    @Override
    protected void onTextureRectChanged(@NonNull Rect newDisplayRect, @NonNull Rect newTextureRect) {
        // Same update as onDisplayRectChanged, so either event alone keeps the controller in step.
        super.onTextureRectChanged(newDisplayRect, newTextureRect);
        MTCameraLayout cameraLayout = getCameraLayout();
        if (cameraLayout != null) {
            RectF containerRect = cameraLayout.getPreviewRect(true);
            Rect textureRect = cameraLayout.getTextureRect();
            previewController.setDisplayRectOnSurface(containerRect);
            previewController.setTextureRect(textureRect);
        }
    }

    @Override
    protected void onDeviceOrientationChanged(int orientation) {
        super.onDeviceOrientationChanged(orientation);
        // Recomputes processOrientation on each device rotation; fixed modes give the same value
        // every time.
        updateProcessOrientation();
    }

    @Override
    protected void beforeCameraStartPreview(@NonNull MTCamera camera) {
        // Runs before each preview start. It sets the orientation, clears previewSize so the
        // surface size is applied again, sets an NV21 preview size and a detect size, then snaps
        // and applies previewScale. Once snapped, the scale stays stored for later captures.
        super.beforeCameraStartPreview(camera);
        updateProcessOrientation();

        MTCamera.CameraInfo info = getCameraInfo();
        if (info == null) {
            return;
        }

        MTCamera.PreviewSize size = info.getPreviewSize();
        if (size != null) {
            previewSize = null;
            previewController.setPreviewSize(size.width, size.height, ImageFormat.NV21);
            int[] detectSize = computeDetectSize(size);
            previewController.setDetectCallback(new FrameProcessorProxy(), detectSize[0], detectSize[1]);
            previewScale = snapScaleToAlignment(previewScale);
            updateSurfaceTextureSize(previewScale);
        } else {
            LogUtils.error("MTCameraPreviewManager", "Failed to setup preview size.");
        }
    }

    /**
     * 人脸识别等数据传送开关，该开关不能控制预览。
     *
     * @param enable
     */
    public void setEnableImageReader(boolean enable) {
        // Only updates the flag. The controller read it in onCreate, so the flag now only changes
        // what needPreviewFrame reports for later preview starts.
        LogUtils.debug("MTCameraPreviewManager", "setEnableImageReader=" + enable);
        imageReaderEnabled = enable;
    }

    @Override
    protected void setMute(boolean mute) {
        // Besides the component mute, the global AudioSettings flag is set, which affects audio
        // everywhere else that reads it.
        super.setMute(mute);
        AudioSettings.setMute(mute);
    }

    /**
     * 处理输入帧率计算
     */
    @Override
    protected void onPreviewFrameArrived() {
        // The input counter is updated with a null time, so it uses its own timing rather than a
        // frame timestamp; only positive rates go to the layout.
        super.onPreviewFrameArrived();
        if (previewController != null) {
            MTCameraLayout cameraLayout = getCameraLayout();
            long fps = inputFpsCounter.update(null);
            if (cameraLayout != null && fps > 0) {
                cameraLayout.setInputFps(fps);
            }
        }
    }

    /**
     * 处理输入帧率重置
     */
    @Override
    protected void onCameraPreviewStopped() {
        // Resets the input counter and shows 0, so a new preview does not start from an old rate.
        super.onCameraPreviewStopped();
        inputFpsCounter.reset();
        if (previewController != null) {
            MTCameraLayout cameraLayout = getCameraLayout();
            if (cameraLayout != null) {
                cameraLayout.setInputFps(0);
            }
        }
    }

    @Override
    public boolean needPreviewFrame() {
        // Asks the camera for byte-array frames only when the image reader path is off.
        return !isImageReaderEnabled();
    }

    /**
     * 通知音量不为0时播放拍照音效
     */
    private void playShutterSound() {
        // The sound plays only when that stream's volume is not zero.
        if (audioManager.getStreamVolume(5) != 0) {
            volumeController.play(0);
        }
    }

    public void captureFrame(boolean captureFrame, boolean saveToFile, boolean playSound,
                  boolean pausePreview) {
        // Passes 0 for both aspect ratio values to cropToRatio.
        captureFrame(captureFrame, saveToFile, playSound, pausePreview, 0, 0);
    }

    public void captureFrame(final boolean notifyCaptured, final boolean notifySaved, boolean playSound,
                  boolean pausePreview, final int aspectRatioWidth, final int aspectRatioHeight) {
        // With neither result requested, nothing is done and no callback fires.
        if (!notifyCaptured && !notifySaved) {
            return;
        }
        final MTCameraLayout cameraLayout = getCameraLayout();
        if (captureCallback == null || cameraLayout == null) {
            return;
        }
        // Device orientation is read once here, and every result, including the null ones, reports
        // this same value.
        final int orientation = getDeviceOrientation();

        final MTCamera camera = getCamera();

        // pausePreview is stored on the controller before any early return below, so it applies
        // even when the camera is not previewing.
        previewController.setKeepPreviewAfterCapture(!pausePreview);

        if (playSound) {
            playShutterSound();
        }

        // Without preview no frame exists, so the requested callbacks get null bitmaps and null
        // face data on the main thread, and capture listeners are never notified.
        if (!camera.isPreviewing()) {
            if (notifyCaptured) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        captureCallback.onFrameCaptured(null, orientation);
                        captureCallback.onFrameCapturedWithFaces(null, orientation, null);
                    }
                });
            }
            if (notifySaved) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        captureCallback.onFrameSaved(null, orientation);
                        captureCallback.onFrameSavedWithFaces(null, orientation, null);
                    }
                });
            }
            return;
        }
        // On API 18 and later the surface switches to scale 1.0 for the capture. size stays null,
        // and capturingFrame false, when the surface is already at that size.
        final boolean enableSizeChange = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        FrameSize size = null;
        if (enableSizeChange) {
            LogUtils.debug("MTCameraPreviewManager", "Set preview size scale to 1.0 before capture frame.");
            MTCamera.PreviewSize outputSize = computeCaptureSize(1.0f);
            if (outputSize != null) {
                size = new FrameSize(outputSize.width, outputSize.height);
                capturingFrame = true;
            }
        }
        // onCaptureStart always fires once per real capture; onCaptureEnd fires once, from the
        // save callback when saving was requested, otherwise from the capture callback.
        for (int i = 0; i < captureListeners.size(); i++) {
            captureListeners.get(i).onCaptureStart();
        }

        CaptureFrameCallback imageCallback = null;
        if (notifyCaptured) {
            final boolean enableSizeChangeCopy = enableSizeChange;
            imageCallback = new CaptureFrameCallback() {
                @Override
                public void onCaptured(final Bitmap frame, final Object data) {
                    // When both results were requested, the save callback alone restores the size
                    // and ends the capture, so the capture callback skips both steps.
                    if (enableSizeChangeCopy && !notifySaved) {
                        LogUtils.debug("MTCameraPreviewManager",
                                "Set preview size scale to " + previewScale + " after capture frame.");
                        updateSurfaceTextureSize(previewScale);
                        capturingFrame = false;
                    }

                    if (!notifySaved) {
                        for (int i = 0; i < captureListeners.size(); i++) {
                            captureListeners.get(i).onCaptureEnd();
                        }
                    }

                    // Rotation is 0 in AUTO mode; in a fixed mode the current device orientation
                    // is added, wrapped into 0..359.
                    int mOrientation = 0;
                    if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                        mOrientation = (getDeviceOrientation() + 360) % 360;
                    }
                    RectF visibleRectF = cameraLayout.getDisplayRectOnSurface();
                    RectF rectF = null;
                    // In landscape the visible rect's x and y are swapped, so the face crop is
                    // taken along the axes of the detect frame.
                    if (orientation == 0 || orientation == 180) {
                        rectF = new RectF(visibleRectF.left, visibleRectF.top,
                                visibleRectF.right, visibleRectF.bottom);
                    } else {
                        rectF = new RectF(visibleRectF.top, visibleRectF.left,
                                visibleRectF.bottom, visibleRectF.right);
                    }
                    Bitmap newFrame = BitmapUtils.rotate(frame, mOrientation, true);

                    final Bitmap bitmap = BitmapUtils.cropToRatio(newFrame, aspectRatioWidth,
                            aspectRatioHeight, true);
                    // 按可见区域裁剪人脸数据
                    final FaceData cutFaceData;
                    // The visible rect is multiplied by the face data's detect size; example: left
                    // 0.1 and right 0.9 on width 480 give 48 and 432. The cut is made on a copy,
                    // so the DetectResult passed in is left unchanged.
                    if (data != null && data instanceof DetectResult) {
                        FaceData faceData = ((DetectResult) data).faceData;
                        if (faceData != null) {
                            FaceData tmpData = faceData.copy();
                            int left = (int) (tmpData.getDetectWidth() * rectF.left);
                            int right = (int) (tmpData.getDetectWidth() * rectF.right);
                            int top = (int) (tmpData.getDetectHeight() * rectF.top);
                            int bottom = (int) (tmpData.getDetectHeight() * rectF.bottom);
                            MTFaceUtils.cutFaceData(tmpData, new Rect(left, top, right, bottom));
                            cutFaceData = tmpData;
                        } else {
                            cutFaceData = null;
                        }
                    } else {
                        cutFaceData = null;
                    }

                    // Bitmap processing runs on the calling thread, and only the delivery to
                    // captureCallback is posted to the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            captureCallback.onFrameCaptured(bitmap, orientation);
                            captureCallback.onFrameCapturedWithFaces(bitmap, orientation, cutFaceData);
                        }
                    });
                }
            };
        }

        CaptureFrameCallback saveCallback = null;
        if (notifySaved) {
            final boolean enableSizeChangeCopy = enableSizeChange;
            saveCallback = new CaptureFrameCallback() {
                @Override
                public void onCaptured(final Bitmap frame, final Object data) {
                    // Restores the user scale and clears capturingFrame whenever sizes were
                    // allowed to change, and ends the capture for every listener.
                    if (enableSizeChangeCopy) {
                        LogUtils.debug("MTCameraPreviewManager",
                                "Set preview size scale to " + previewScale + " after capture frame.");
                        updateSurfaceTextureSize(previewScale);
                        capturingFrame = false;
                    }

                    for (int i = 0; i < captureListeners.size(); i++) {
                        captureListeners.get(i).onCaptureEnd();
                    }

                    int mOrientation = 0;
                    if (orientationMode != OrientationModeEnum.ORIENTATION_AUTO) {
                        mOrientation = (getDeviceOrientation() + 360) % 360;
                    }
                    RectF visibleRectF = cameraLayout.getDisplayRectOnSurface();
                    RectF rectF = null;
                    if (orientation == 0 || orientation == 180) {
                        rectF = new RectF(visibleRectF.left, visibleRectF.top,
                                visibleRectF.right, visibleRectF.bottom);
                    } else {
                        rectF = new RectF(visibleRectF.top, visibleRectF.left,
                                visibleRectF.bottom, visibleRectF.right);
                    }
                    Bitmap newFrame = BitmapUtils.rotate(frame, mOrientation, true);

                    final Bitmap bitmap = BitmapUtils.cropToRatio(newFrame, aspectRatioWidth,
                            aspectRatioHeight, true);

                    // 按可见区域裁剪人脸数据
                    final FaceData cutFaceData;
                    if (data != null && data instanceof DetectResult) {
                        FaceData faceData = ((DetectResult) data).faceData;
                        if (faceData != null) {
                            FaceData tmpData = faceData.copy();
                            int left = (int) (tmpData.getDetectWidth() * rectF.left);
                            int right = (int) (tmpData.getDetectWidth() * rectF.right);
                            int top = (int) (tmpData.getDetectHeight() * rectF.top);
                            int bottom = (int) (tmpData.getDetectHeight() * rectF.bottom);
                            MTFaceUtils.cutFaceData(tmpData, new Rect(left, top, right, bottom));
                            cutFaceData = tmpData;
                        } else {
                            cutFaceData = null;
                        }
                    } else {
                        cutFaceData = null;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            captureCallback.onFrameSaved(bitmap, orientation);
                            captureCallback.onFrameSavedWithFaces(bitmap, orientation, cutFaceData);
                        }
                    });
                }
            };
        }
        // Passes 1 for AUTO orientation and 0 otherwise; size is null when the surface already
        // matches full size.
        previewController.captureFrame(imageCallback, saveCallback, false,
                orientationMode == OrientationModeEnum.ORIENTATION_AUTO ? 1 : 0, size);
    }

    /**
     * Per-frame detection results, stored in VideoFrame.tag and reused with pooled frames; each
     * field may be null.
     */
    private final class DetectResult {
        @Nullable
        private Object objectResult;
        @Nullable
        private FaceData faceData;
        @Nullable
        private Object haResult;
    }

    /**
     * 设置faceDetector
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFaceDetector(@Nullable FaceDetector faceDetector) {
        // May be set or cleared at any time; createFrame and onModifyTexture check for null on
        // every frame.
        this.faceDetector = faceDetector;
    }

    @NonNull
    public MTCamera.Size getPreviewSize() {
        // Returns the surface texture size last applied by updateSurfaceTextureSize.
        return previewSize;
    }

    public void runOnGLThread(Runnable runnable) {
        // Calls the controller without a null check; postOnGLThread below instead drops the
        // runnable while no controller exists.
        previewController.runOnGLThread(runnable);
    }

    public void postOnGLThread(Runnable runnable) {
        if (previewController != null) {
            previewController.postOnGLThread(runnable);
        }
    }

    @NonNull
    public PreviewController getPreviewController() {
        // Null before onCreate.
        return previewController;
    }

    /**
     * 定义帧修改接口
     */
    public interface PreviewFilter {

        /**
         * 处理帧数据
         *
         * @return 处理过后的纹理id
         */
        @WorkerThread
        int apply(int width, int height, int inputTexture, int outputTexture, int inputFrameBuffer,
                  int outputFrameBuffer);

        /**
         * 判断滤镜是否有效
         */
        @AnyThread
        boolean isEnabled();

        /**
         * Used as the timestamper key when processFrame times this filter.
         */
        String getName();
    }

    /**
     * GL环境生命周期监听器
     */
    public interface GlLifecycleListener {

        /**
         * GL环境创建回调
         */
        @WorkerThread
        void onGlCreated();

        /**
         * GL环境销毁回调
         */
        @WorkerThread
        void onGlDestroyed();
    }

    /**
     * 截屏回调
     */
    public interface CaptureListener {

        /**
         * Called on the thread that called captureFrame, just before the controller starts
         * capturing.
         */
        void onCaptureStart();

        /**
         * Called from a capture callback after the surface size has been restored.
         */
        void onCaptureEnd();
    }

    /**
     * 纹理播报器
     */
    public interface TextureListener {

        /**
         * 纹理创建回调
         */
        @WorkerThread
        void onTextureAvailable(@NonNull SurfaceTexture renderTexture);

        /**
         * 纹理销毁回调
         */
        @WorkerThread
        void onTextureReleased(@NonNull SurfaceTexture renderTexture);
    }

    /**
     * Receives every detect frame on the worker thread; data can be null when the frame carries
     * only a buffer.
     */
    public interface FrameDataListener {

        /**
         * 帧数据回调
         */
        @WorkerThread
        void onFrameData(byte[] data, int format, int width, int height);
    }

    /**
     * Every method is an empty default, so subclasses override only what they need. Calls come on
     * the main thread, with null bitmaps when the camera was not previewing.
     */
    public static abstract class CaptureCallback {

        protected void onFrameCaptured(@Nullable Bitmap bitmap, int orientation) {

        }

        protected void onFrameCapturedWithFaces(@Nullable Bitmap bitmap, int orientation, @Nullable FaceData faceData) {

        }

        protected void onFrameSaved(@Nullable Bitmap bitmap, int orientation) {

        }

        protected void onFrameSavedWithFaces(@Nullable Bitmap bitmap, int orientation, @Nullable FaceData faceData) {

        }
    }

    /**
     * Called through mainHandler with the time and stats map reported by FpsCounter.
     */
    @MainThread
    public interface FpsStatsListener {

        void onStats(long time, @Nullable Map<String, FpsCounter.FpsInfo> stats);
    }

    /**
     * detect and onFaceResult run on worker threads, while updateFaces is called from
     * onModifyTexture with the accepted face data before onFaceResult.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface FaceDetector {

        void updateFaces(FaceData data);

        @WorkerThread
        FaceData detect(int rotation, ByteBuffer bufferV, @NonNull byte[] array,
                        int width, int height, float scale, boolean mirror);

        //响应一次人脸数据回调
        @WorkerThread
        void onFaceResult(@Nullable FaceData data, byte[] array, int width, int height,
                          int rotation, boolean mirror, com.renvozo.library.camera.MTCamera.Facing facing);

        boolean isEnabled();
    }

    /**
     * Mirrors FaceDetector: detect runs in createFrame, and updateObject is called before
     * onObjectResult for accepted results.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface ObjectDetector {

        @WorkerThread
        Object detect(int rotation, ByteBuffer bufferV, @NonNull byte[] array,
                      int width, int height, float scale, boolean mirror);

        void updateObject(Object result);

        @WorkerThread
        void onObjectResult(@Nullable Object result, byte[] array, int width, int height,
                            int rotation, boolean mirror, com.renvozo.library.camera.MTCamera.Facing facing);

        boolean isEnabled();
    }


    /**
     * Gets the byte array and pixel format of each detect frame; its result is not passed on
     * through this manager.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface SlamDetector {

        @WorkerThread
        void detect(byte[] array, int width, int height, int pixFormat);

        boolean isEnabled();
    }

    /**
     * detect runs in createFrame when HA detection is requested; applyResult runs on every render
     * frame, also with null.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface HaDetector {
        @WorkerThread
        Object detect(ByteBuffer buffer, int pixWidth, int pixHeight, int rotation, boolean mirror, int format);

        @WorkerThread
        void applyResult(Object result, int rotation, boolean mirror);

        boolean isEnabled();
    }

    /**
     * Called with all the sizes and lengths the controller reports for the frame; this manager
     * only forwards them.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface SegmentDetector {
        @WorkerThread
        void detect(ImageData imageData, ByteBuffer bufferY, byte[] array, int width,
                    int height, int outWidth, int outHeight, int dataLenY, int dataLenUV, int dataTotalLen,
                    int format, int stride, boolean mirror, int pts);

        boolean isEnabled();
    }

    /**
     * 渲染参数回调
     */
    public interface ResultCallback {

        /**
         * Gets the raw RenderParams of each frame before detection results are dispatched and
         * before filters run.
         */
        void onResult(RenderParams params);
    }
}

/*
 * Runs a body-pose detector on detection frames and hands the resulting points, normalised to the
 * display rectangle, to every enabled SkeletonListener among the bound observers.
 * initSkeletonModel builds the detector once on a TaskExecutor worker, and detectorLock orders
 * that publish against onDestroy, which releases whichever detector exists. Per frame, detect
 * fills a pooled MTBodyposeData, onDetected converts and dispatches it, and recycle returns it to
 * the pool. After each camera open, results are discarded until more than eight frames have passed
 * and the detector is ready or has optical flow closed. bindObserverManager must run before any
 * dispatch or isDetectionRequired call, since both read its observer list.
 */
package com.renvozo.library.camera.component.skeleton;

import android.content.res.AssetManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.core.mtbodypose.MTBodyposeData;
import com.renvozo.core.mtbodypose.MTBodyposeDetector;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.observer.AbstractCameraObserver;
import com.renvozo.library.camera.observer.CameraObserver;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.camera.observer.listener.ActivityLifecycleObserver;
import com.renvozo.library.camera.observer.listener.CameraEventObserver;
import com.renvozo.library.camera.observer.listener.FrameDetector;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.library.camera.util.ObjectPool;
import com.renvozo.library.camera.util.thread.NamedTask;
import com.renvozo.library.camera.util.thread.TaskExecutor;
import com.renvozo.library.renderarch.arch.data.frame.DetectionFrameData;
import com.renvozo.library.renderarch.arch.data.frame.RenderFrameData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkeletonDetector
		extends AbstractCameraObserver
		implements FrameDetector, CameraEventObserver, ActivityLifecycleObserver {
	// 检测设置
	private AssetManager assetManager = null;

	private String modelPath;
	private String configPath;
	private String licensePath;
	private int detectMode;
	private int threadCount;

	private boolean optFlowEnabled = false;
	/**
	 * These detection parameters are passed unchanged to every detector.run call.
	 */
	private float confidenceThreshold = 2.0F;
	private int maxBodies = 5;
	private int runMode = 0;

	// 性能分析统计(ms)
	private long lastDetectTime;

	// 检测库相关
	private volatile MTBodyposeDetector detector;
	/**
	 * Holds results handed back by recycle for reuse by acquireData; it is built with 4 as its
	 * constructor argument.
	 */
	private ObjectPool<MTBodyposeData> dataPool = new ObjectPool<>(4);
	/**
	 * Every result ever created, pooled or in flight, so that onDestroy can release them all.
	 */
	private List<MTBodyposeData> dataList = new ArrayList<>(4);

	/**
	 * Set by timingTask and cleared after the next detection logs its duration, so each setting
	 * logs at most one timing line.
	 */
	private boolean logTiming = false;
	private long logIntervalMs = 500;

	private ObserverManager cameraManager;

	private boolean initStarted = false;
	/**
	 * Orders the worker's publish of a new detector against onDestroy's release, with destroyed as
	 * the shared flag.
	 */
	private final Object detectorLock = new Object();
	private boolean destroyed = false;
	/**
	 * A value of 2 makes dispatchResult swap the display rectangle's axes; it is set through
	 * setOrientation.
	 */
	private int orientation = 1;
	private final RectF tempRect = new RectF();

	/**
	 * Set on each camera open; while it is set, dispatchResult drops every result.
	 */
	private boolean resetPending;
	/**
	 * 相机打开后的帧计数器
	 */
	private int frameCount;

	private int detectResult;
	/**
	 * Set by the init task once it finishes, even when the task released its new detector. It lets
	 * the post-open wait end without checking optical flow.
	 */
	private boolean detectorReady;

	/**
	 * Multiplies the x edges by picWidth and the y edges by picHeight, returning a new RectF on
	 * each call. For example, (0.1, 0.2, 0.9, 0.8) at 720x1280 becomes (72, 256, 648, 1024).
	 */
	private RectF scaleRect(RectF originalRect, int picWidth, int picHeight) {
		RectF scaleRect;
		float drawWidthScale = picWidth;
		float drawHeightScale = picHeight;
		float left = originalRect.left;
		float top = originalRect.top;
		float right = originalRect.right * drawWidthScale;
		float bottom = originalRect.bottom * drawHeightScale;
		scaleRect = new RectF(left * drawWidthScale, top * drawHeightScale, right, bottom);
		return scaleRect;
	}

	@Override
	public Object detect(DetectionFrameData frameData, Map<String, Object> previewBuffers) {
		return detectIfLoaded(frameData);
	}

	/**
	 * Returns null, skipping the frame, until the async init has published a detector that reports
	 * its model as loaded.
	 */
	private Object detectIfLoaded(DetectionFrameData frameData) {
		if (detector != null && detector.getDetectorIsLoadModel()) {
			return runDetection(frameData);
		}
		return null;
	}

	@Override
	public void onDetected(Object result, RenderFrameData renderFrameData) {
		dispatchResult(result,
				renderFrameData.rotation, renderFrameData.flipHorizontal,
				renderFrameData.size.width, renderFrameData.size.height,
				renderFrameData.displayRect);
	}

	/**
	 * Converts a result into coordinates relative to the display rectangle and calls each enabled
	 * SkeletonListener. For rotation 0 or 180, the picture size swaps width and height, and the
	 * scaled rectangle's sizes and offsets are swapped to match. Example: output 720x1280 at
	 * rotation 90 with rectangle (0,0,1,1) scales to 0,0,720,1280, so a point at (360,640) becomes
	 * (0.5,0.5). At rotation 0 the picture is 1280x720, and the swapped sizes give the same
	 * (0.5,0.5).
	 */
	private void dispatchResult(Object result, int rotation, boolean flipHorizontal, int outputWidth, int outputHeight, RectF bodyPosRect) {
		float[] pointArray = null;
		// During the post-open wait each frame only advances frameCount. Once the detector is
		// ready or has optical flow closed and more than 8 frames are counted, optical flow is set
		// back to optFlowEnabled, and dispatch resumes from the next frame.
		if (resetPending) {
			frameCount++;
			if (detectorReady || (detector != null && detector.getDetectorIsCloseOptflow())) {
				if (frameCount > 8) { // 超过8帧后恢复
					detector.setDetectorIsCloseOptflow(optFlowEnabled);
					resetPending = false;
					detectorReady = false;
					return;
				}
			}
			return;
		}

		MTBodyposeData bodyPoseData = (MTBodyposeData) result;
		int pictureWidth;
		int pictureHeight;
		if (rotation == 0 || rotation == 180) {
			pictureWidth = outputHeight;
			pictureHeight = outputWidth;
		} else {
			pictureWidth = outputWidth;
			pictureHeight = outputHeight;
		}
		float drawWidth;
		float drawHeight;
		float paddingLeft;
		float paddingTop;


		ArrayList<PointF> bodyPosePoints = bodyPoseData == null ? null
				: bodyPoseData.getBodyposePoint(1, outputWidth, outputHeight);

		ArrayList<CameraObserver> listenerList = getCameraManager().getObservers();

		if (bodyPosePoints != null) {
			pointArray = new float[bodyPosePoints.size() * 2];
			RectF rect;
			// Orientation 2 swaps left with top and right with bottom before scaling.
			if (orientation == 2) {
				tempRect.set(bodyPosRect.top, bodyPosRect.left, bodyPosRect.bottom, bodyPosRect.right);
				rect = (tempRect);
			} else {
				rect = bodyPosRect;
			}
			rect = scaleRect(rect, pictureWidth, pictureHeight);

			drawWidth = rect.width();
			drawHeight = rect.height();
			paddingLeft = rect.left;
			paddingTop = rect.top;
			if (rotation == 0 || rotation == 180) {
				drawWidth = rect.height();
				drawHeight = rect.width();
				paddingLeft = rect.top;
				paddingTop = rect.left;
			}
			for (int i = 0; i < bodyPosePoints.size(); i++) {
				pointArray[2 * i] = (bodyPosePoints.get(i).x - paddingLeft) / drawWidth;
				pointArray[2 * i + 1] = (bodyPosePoints.get(i).y - paddingTop) / drawHeight;
			}

			for (int i = 0; i < listenerList.size(); i++) {
				if (listenerList.get(i) instanceof SkeletonListener) {
					SkeletonListener skeletonListener = (SkeletonListener) listenerList.get(i);
					if (skeletonListener.isSkeletonDetectionEnabled()) {
						// Listeners get both the normalised points and the array from the
						// single-argument getBodyposePoint; ids and scores are always null here.
						float[] oriPointArray = bodyPoseData.getBodyposePoint(1);
						skeletonListener.onSkeletonDetected(bodyPoseData.getDetectorBodyCountRet(), bodyPosePoints.size(),
								(pointArray),
								oriPointArray,
								null,
								null);
					}
				}
			}
		} else {
			// With no points, enabled listeners still get the body count (0 when there is no
			// result), a point count of 0 and null arrays.
			for (int i = 0; i < listenerList.size(); i++) {
				if (listenerList.get(i) instanceof SkeletonListener) {
					SkeletonListener skeletonListener = (SkeletonListener) listenerList.get(i);
					if (skeletonListener.isSkeletonDetectionEnabled()) {
						skeletonListener.onSkeletonDetected(bodyPoseData == null
										? 0
										: bodyPoseData.getDetectorBodyCountRet(),
								0,
								null,
								null,
								null,
								null);
					}
				}
			}
		}
	}

	private Handler handler = new Handler();
	/**
	 * Each run sets logTiming and reposts itself logIntervalMs later on handler, which binds to
	 * the Looper of the thread that constructs this detector.
	 */
	private Runnable timingTask = new Runnable() {
		@Override
		public void run() {
			logTiming = true;
			handler.postDelayed(this, logIntervalMs);
		}
	};

	public static String getLogTag() {
		return "MTSkeletonDetector";
	}

	@Override
	public void recycle(Object result) {
		releaseData(result);
	}

	/**
	 * Returns a result to the pool; null is ignored.
	 */
	private void releaseData(Object data) {
		if (data != null) {
			MTBodyposeData d = (MTBodyposeData) data;
			dataPool.release(d);
		}
	}

	/**
	 * Fills a pooled result for one frame. Rotation is the image orientation mod 360 when the
	 * frame asks for rotation and 0 otherwise, so 450 becomes 90. A direct buffer goes to run as
	 * it is; otherwise its backing array is passed.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	@WorkerThread
	private MTBodyposeData runDetection(DetectionFrameData frameData) {
		MTBodyposeData result;

		if (frameData.image.data == null) {
			if (Logger.isEnabled()) {
				Logger.e(getLogTag(), "rgbaData is null, please check data");
			}
			return null;
		}

		int rotation = 0;
		if (frameData.needRotation) {
			rotation = frameData.image.orientation % 360;
		}

		result = acquireData();

		lastDetectTime = System.currentTimeMillis();
		int runResult;
		if (frameData.image.data.isDirect()) {
			runResult = detector.run(rotation,
					frameData.image.data,
					frameData.image.stride,
					frameData.image.width, frameData.image.height,
					confidenceThreshold,
					maxBodies,
					runMode,
					result);
		} else {
			runResult = detector.run(rotation,
					frameData.image.data.array(),
					frameData.image.stride,
					frameData.image.width, frameData.image.height,
					confidenceThreshold,
					maxBodies,
					runMode,
					result);
		}
		detectResult = runResult;
		if (logTiming) {
			Logger.d(getLogTag(), " detect time = " + (System.currentTimeMillis() - lastDetectTime));
			logTiming = false;
		}
		return result;
	}

	/**
	 * Falls back to a new instance when the pool has none and records it in dataList so it is
	 * released on destroy.
	 */
	@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
	private MTBodyposeData acquireData() {
		MTBodyposeData data = dataPool.acquire();
		if (data == null) {
			data = MTBodyposeData.create();
			dataList.add(data);
		}
		return data;
	}

	public ObserverManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void bindObserverManager(ObserverManager cameraManager) {
		super.bindObserverManager(cameraManager);
		this.cameraManager = cameraManager;
	}

	@Override
	public void onCreate(CameraContainer camera, Bundle savedInstanceState) {

	}

	@Override
	public void onViewCreated(CameraContainer camera, Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(CameraContainer camera, Bundle outState) {

	}

	@Override
	public void onStateReady(@NonNull MTCamera.CameraState state) {

	}

	@Override
	public void onStateChanged(@NonNull MTCamera.CameraState oldState, @NonNull MTCamera.CameraState newState) {

	}

	@Override
	public void onCameraInfoUpdated(MTCamera.CameraInfo cameraParams) {

	}

	@Override
	public void onCameraError(String cameraId) {

	}

	@Override
	public int getRequiredFrameType() {
		return 1;
	}

	@Override
	public void onCameraOpenFailed(String cameraId) {

	}

	@Override
	public void onCameraOpened(MTCamera camera, MTCamera.CameraInfo cameraParams) {
		// Restarts the post-open wait, so results from the first frames after an open are dropped.
		frameCount = 0;
		resetPending = true;
	}

	@Override
	public String getName() {
		return "SkeletonDetect";
	}


	@Override
	public void onStart(CameraContainer camera) {

	}

	@Override
	public void onResume(CameraContainer camera) {

	}

	@Override
	public void onPause(CameraContainer camera) {

	}

	@Override
	public void onStop(CameraContainer camera) {

	}

	/**
	 * Releases every result ever created, then, under the lock, marks the component destroyed and
	 * releases the detector. An init task that finishes later sees destroyed and releases its own
	 * detector instead of storing it.
	 */
	@Override
	public void onDestroy(CameraContainer camera) {
		for (int i = 0; i < dataList.size(); i++) {
			MTBodyposeData d = dataList.get(i);
			if (d != null) {
				d.release();
			}
		}
		synchronized (detectorLock) {
			destroyed = true;
			if (detector != null) {
				Logger.d(getLogTag(), "Skeleton Detector destroyed in main thread.");
				detector.release();
			}
		}
	}

	@Override
	public String getTag() {
		return getLogTag();
	}

	/**
	 * The three model files, in the order the model helper lists them, with the dispatcher's
	 * detect mode and thread count.
	 */
	public void setModelPaths(String modelPath, String configPath, String licensePath) {
		initSkeletonModel(modelPath, configPath, licensePath, 30, 2);
	}

	public boolean isModelLoaded() {
		return detector != null && detector.getDetectorIsLoadModel();
	}

	/**
	 * Always stores the settings and returns true. The worker task starts only once, and only
	 * while no detector exists and all three paths are non-empty. The task reads the fields when
	 * it runs, so a later call made before then changes what it uses.
	 */
	public boolean initSkeletonModel(String modelPath, String configPath, String licensePath,
					 int detectMode, int threadCount) {
		this.modelPath = modelPath;
		this.configPath = configPath;
		this.licensePath = licensePath;
		this.detectMode = detectMode;
		this.threadCount = threadCount;

		if (detector == null && hasModelPaths() && !initStarted) {
			initStarted = true;
			TaskExecutor.execute(new NamedTask("tryToInitSkeletonModel") {
				@Override
				public void runTask() {
					MTBodyposeDetector newDetector;
					// A non-null assetManager selects the create overload that also receives it.
					if (SkeletonDetector.this.assetManager == null) {
						newDetector = MTBodyposeDetector.create(SkeletonDetector.this.modelPath,
								SkeletonDetector.this.configPath, SkeletonDetector.this.licensePath,
								SkeletonDetector.this.detectMode, SkeletonDetector.this.threadCount);
					} else {
						newDetector = MTBodyposeDetector.create(SkeletonDetector.this.modelPath,
								SkeletonDetector.this.configPath, SkeletonDetector.this.licensePath,
								SkeletonDetector.this.assetManager,
								SkeletonDetector.this.detectMode, SkeletonDetector.this.threadCount);
					}
					synchronized (detectorLock) {
						if (destroyed) {
							newDetector.release(); // 如果组件已注销，则释放检测器(而不是始终分配给成员检测器，但释放前未为空)
						} else {
							detector = newDetector;
						}
					}
					detectorReady = true;
				}
			});
		}
		return true;
	}

	private boolean hasModelPaths() {
		return !TextUtils.isEmpty(modelPath)
				&& !TextUtils.isEmpty(configPath)
				&& !TextUtils.isEmpty(licensePath);
	}

	@Override
	public void onCameraClosing() {
		// Closes optical flow while the camera closes; the post-open wait in dispatchResult later
		// restores it to optFlowEnabled.
		if (detector != null) {
			detector.setDetectorIsCloseOptflow(true);
		}
	}

	@Override
	public void onCameraClosed() {

	}

	@Override
	public void onPreviewStart() {

	}

	@Override
	public void onFirstFrameAvailable() {

	}

	@Override
	public void onPreviewStop() {

	}

	@Override
	public void onBeforeTakePicture() {

	}

	@Override
	public void onAfterTakePicture() {

	}

	@Override
	public void onShutter() {

	}

	@Override
	public void onTakePictureFailed() {

	}

	@Override
	public boolean isDetectionRequired() {
		return hasActiveListener();
	}

	/**
	 * Returns true as soon as one SkeletonListener observer has detection enabled; with none,
	 * isDetectionRequired reports false.
	 */
	private boolean hasActiveListener() {
		ArrayList<CameraObserver> listeners = getCameraManager().getObservers();
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) instanceof SkeletonListener) {
				if (((SkeletonListener) listeners.get(i)).isSkeletonDetectionEnabled()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}

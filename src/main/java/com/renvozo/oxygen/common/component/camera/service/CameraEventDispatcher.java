/*
 * Receives face and skeleton events from the camera and starts skeleton tracking in two stages.
 * The first face event with a face present asks SkeletonModelHelper for the model. onModelReady
 * then initializes the detector with that model, and does so only once. The registered flag limits
 * the model request to one until onModelMissing clears it, and captureStarted allows only one
 * detector init. Skeleton results go straight to the TrackingCallback, whose enabled flag also
 * answers whether detection is wanted.
 */
package com.renvozo.oxygen.common.component.camera.service;

import com.renvozo.library.camera.component.skeleton.SkeletonDetector;
import com.renvozo.library.camera.component.skeleton.SkeletonListener;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.oxygen.common.component.camera.model.SkeletonModelHelper;

/**
 * 相机事件调度器
 */
public class CameraEventDispatcher implements SkeletonListener, SkeletonModelHelper.ModelCallback, SkeletonModelHelper.SupportCallback {

	public CameraEventDispatcher(TrackingCallback trackingCallback) {
		this.trackingCallback = trackingCallback;
		// Asks for the support check at construction; the result callback ignores the answer.
		SkeletonModelHelper.getInstance().requestSupport(this);
	}

	public void onFaceCountChanged(int count) {
		// While a request is out, later face counts are ignored until onModelMissing resets the
		// flag.
		if(registered){
			return;
		}
		if (count > 0) {
			registered = true;
			SkeletonModelHelper.getInstance().requestModel(this);
		}
	}



	@Override
	public void onSkeletonDetected(int skeletonCount, int frameId, float[] data, float[] realData,
							int[] miniParts, float[] confidence) {
		if(trackingCallback == null){
			return;
		}
		trackingCallback.onTrackingResult(skeletonCount, frameId, data, realData, miniParts, confidence);
	}

	/**
	 * Receives skeleton results; its enabled flag starts false and is what
	 * isSkeletonDetectionEnabled reports.
	 */
	public static abstract class TrackingCallback{
		public boolean enabled;

		public abstract void onTrackingResult(int skeletonCount, int frameId, float[] data, float[] realData,
											  int[] miniParts, float[] confidence);


		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		public boolean isEnabled(){
			return enabled;
		}

	}

	@Override
	public void bindObserverManager(ObserverManager callback) {
		this.cameraCallback = callback;
	}

	@Override
	public void onModelReady(String modelPath, String modelMd5, String licensesPath) {
		if (cameraComponent == null) {
			return;
		}
		// Guards against a second init if the model is reported ready again.
		if(captureStarted){
			return;
		}
		captureStarted = true;
		cameraComponent.initSkeletonModel(modelPath, modelMd5, licensesPath, 30, 2);
	}


	@Override
	public void onSupportResult(boolean supported) {
	}

	/**
	 * 设置是否启用追踪回调
	 */
	public void updateDetectInterval(boolean enable) {
		if (trackingCallback == null) {
			return;
		}

		trackingCallback.setEnabled(enable);
	}

	@Override
	public boolean isSkeletonDetectionEnabled() {
		if(trackingCallback == null){
			return false;
		}
		return trackingCallback.isEnabled();
	}

	private boolean registered;

	@Override
	public void onModelMissing() {
		// Lets the next face event request the model again.
		registered = false;
		
	}

	public SkeletonDetector getCameraComponent() {
		return cameraComponent;
	}
	public void onFaceStateChanged(boolean faceLost, int faceCount, boolean forceTrigger) {
		if(registered){
			return;
		}
		if(faceLost){
			return;
		}
		// A zero face count still goes ahead when forceTrigger is set; e.g. faceLost false,
		// faceCount 0, forceTrigger true requests the model.
		if(faceCount <= 0 && !forceTrigger){
			return;
		}
		registered = true;
		SkeletonModelHelper.getInstance().requestModel(this);
	}

	public boolean isCaptureStarted() {
		return captureStarted;
	}
	private boolean captureStarted;
	private SkeletonDetector cameraComponent = new SkeletonDetector();
	private ObserverManager cameraCallback;
	private TrackingCallback trackingCallback;

}

/*
 * Drives a MakeupAdvanceRender from its own background thread rather than from an on-screen view.
 * The constructor creates the renderer and starts GLThread. That thread creates an EGL context at
 * surfaceWidth by surfaceHeight once, then sleeps until requestRender wakes it and runs the
 * renderer's update on each wakeup. Most public methods skip work when the renderer is null and
 * otherwise forward to it, and some of them also request a render afterward. onDestroy clears the
 * GL pool, then blocks until the thread has terminated EGL and exited its loop.
 */
package com.renvozo.makeup.surface;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.makeup.image.MtImageControl;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupEffectColor;
import com.renvozo.makeup.render.MakeupAdvanceRender;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupSetting;

import java.lang.ref.WeakReference;

public class MakeupAdvanceSurface {
	/**
	 * The GL thread reads the size fields only once, when it creates the EGL context and calls
	 * onSurfaceChanged, so changing them later has no effect on an existing context.
	 */
	private static int DEFAULT_SURFACE_WIDTH = 720;
	private static int DEFAULT_SURFACE_HEIGHT = 1280;
	private int surfaceWidth = DEFAULT_SURFACE_WIDTH;
	private int surfaceHeight = DEFAULT_SURFACE_HEIGHT;

	/**
	 * The GL thread gets this weak reference instead of a strong one, so it does not keep the
	 * surface reachable. Once the surface is collected, get() returns null and every renderer call
	 * in the loop is skipped.
	 */
	private final WeakReference<MakeupAdvanceSurface> mThisWeakRef = new WeakReference<MakeupAdvanceSurface>(
			this);

	private MakeupAdvanceRender mRenderer;

	/**
	 * Set only by setGLRenderer; checkRenderThreadState treats a non-null value as proof that a
	 * thread already exists.
	 */
	private GLThread mGLThread;

	public MakeupAdvanceSurface() {
		// The constructor itself calls setGLRenderer, so any later call to setGLRenderer on the
		// same instance throws IllegalStateException.
		mRenderer = new MakeupAdvanceRender();
		setGLRenderer(mRenderer);
	}

	private void checkRenderThreadState() {
		if (mGLThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}
	}

	/**
	 * 修改照片
	 * @param makeupSetting
	 */
	public void DoAdvancedMeiYanProc(MakeupSetting makeupSetting) {
		if (makeupSetting == null || mRenderer == null) {
			return;
		}
		mRenderer.DoAdvancedMeiYanProc(makeupSetting);
		// Forwarding alone does not redraw; the GL thread stays blocked in its wait loop until
		// this request sets its flag.
		requestRender();
	}

	/**
	 * 预览图的美颜
	 */
	public void DoRealtimeMeiYanProc(int beautyType) {

		if (mRenderer == null) {
			return;
		}
		mRenderer.DoRealtimeMeiYanProc(beautyType);
		requestRender();
	}

	public void OnLoadImageEnd() {
		if (mRenderer == null) {
			return;
		}
		mRenderer.OnLoadImageEnd();
		requestRender();
	}

	/**
	 * Unlike the other forwarding methods, this one has no null guard and does not request a
	 * render, so the queued runnable waits for the next requestRender.
	 */
	public void RunOnGLThread(Runnable ruannable) {
		mRenderer.runOnDraw(ruannable);
	}

	public void SetHaveOutFilter(boolean isHaveOutFilter) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.SetHaveOutFilter(isHaveOutFilter);
	}

	/**
	 * 是否在大图的美形中，用美图秀秀的美形引擎
	 * @param goodEffect
	 */
	public void SetPreferUseEPBeautityFaceLift(boolean goodEffect) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.SetPreferUseEPBeautityFaceLift(goodEffect);
	}

	public void UpdateRealtimeMeiYanImage(final Bitmap bmpData) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.UpdateRealtimeMeiYanImage(bmpData);
	}

	/**
	 * Clears the same whichOne slot for each part type in turn. A null or empty array is a no-op,
	 * and nothing is redrawn here.
	 */
	public void clearPartMakeup(int whichOne, int[] partTypeArray) {
		if (partTypeArray == null || partTypeArray.length == 0
				|| mRenderer == null) {
			return;
		}

		int length = partTypeArray.length;
		for (int i = 0; i < length; i++) {
			mRenderer.clearMakingUpPart(partTypeArray[i], whichOne);
		}
	}

	public void disableMUFACE(int id, int alpha) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.disableMUFACE(id, alpha);
	}

	public void enableMUFACE(int id, int alpha) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.enableMUFACE(id, alpha);
	}

	/**
	 * 获得美颜程度
	 */
	public int getBeautyLevel() {
		if (mRenderer == null) {
			return 0;
		}
		return mRenderer.getBeautyLevel();
	}

	public float[] getEyePupilCenterRadio(int faceID) {
		// Fallback pupil ratio of {0, 0} when there is no renderer.
		float[] ret = { 0, 0 };
		if (mRenderer == null) {
			return ret;
		}
		return mRenderer.getEyePupilCenterRadio(faceID);
	}

	/**
	 * get makeup data
	 */
	public MakeupData getMakeupData(int what, int partIndex) {

		if (mRenderer == null) {
			return null;
		}
		return mRenderer.getMakeupInfo(what, partIndex);
	}

	public int getSuggestMouthLevel(int effFragmentCount) {
		if (mRenderer == null) {
			return 0;
		}
		return mRenderer.getSuggestMouthLevel(effFragmentCount);
	}

	/***
	 * 清除GL线程的引用
	 */
	public void glPoolClear() {
		if (mRenderer != null) {
			mRenderer.glPoolClear();
		}
	}

	public boolean isHaveDeEyeBrow() {
		if (mRenderer == null) {
			return false;
		}
		return mRenderer.isHaveDeEyeBrow();
	}

	public void loadImage(MtImageControl control, FaceData faceData,
			int rendererType) {
		if ((control == null) || (faceData == null)) {
			return;
		}
		if (mRenderer == null) {
			return;
		}
		mRenderer.loadImage(control, faceData, rendererType);
	}

	/**
	 * @param control
	 * @param faceData
	 * @param rendererType
	 * @param adjustFaceRect
	 */
	public void loadImage(MtImageControl control, FaceData faceData,
			int rendererType, Bitmap adjustFaceRect) {
		if ((control == null) || (faceData == null)) {
			return;
		}
		if (mRenderer == null) {
			return;
		}
		mRenderer.loadImage(control, faceData, rendererType, adjustFaceRect);
	}

	public void onDestroy() {
		// stopGL blocks the calling thread until the GL thread acknowledges exit, so this must not
		// run on the GL thread itself.
		if (mGLThread != null) {
			glPoolClear();
			mGLThread.stopGL();
		}
	}

	public void onPause() {

	}

	public void onResume() {

	}

	/**
	 * Several calls made before the GL thread wakes collapse into a single update, because the
	 * flag is a boolean and not a counter.
	 */
	public void requestRender() {
		mGLThread.requestRender();
	}

	public void resetGlPool() {
		if (mRenderer != null) {
			mRenderer.resetGlPool();
		}
	}

	/**
	 * 保存局部美型的图片
	 * 
	 * @param rootpath
	 * @param dirPath
	 */
	public void saveAdjustRubberBitmap(String rootpath, String dirPath) {
		if (mRenderer != null) {
			mRenderer.saveAdjustRubberBitmap(rootpath, dirPath);
		}
		// A render is requested even when the renderer is null; the loop then skips the update.
		requestRender();
	}

	/**
	 * 保存美妆到文件(中间结果)
	 */
	public void saveMakeUpBitmap(String filePath, String fileName, String part,
			int rubberSize) {
		if (mRenderer != null) {
			mRenderer.saveMakeUpBitmap(filePath, fileName, part, rubberSize);
		}
		requestRender();
	}

	/**
	 * 保存局部美型的图片显示
	 * 
	 * @param rootpath
	 * @param dirPath
	 */
	public void saveShowAdjustRubberBitmap(String rootpath, String dirPath) {
		if (mRenderer != null) {
			mRenderer.saveShowAdjustRubberBitmap(rootpath, dirPath);
		}
		requestRender();
	}

	/**
	 * 保存美妆在显示的图片到文件
	 */
	public void saveShowMakeUpBitmap(String filePath, String fileName,
			String part, int rubberSize) {
		if (mRenderer != null) {
			mRenderer.saveShowMakeUpBitmap(filePath, fileName, part, rubberSize);
		}
		requestRender();
	}

	public void setAreaParameter(int data) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setAreaParameter(data);
	}

	public void setBeautyAlpha(int level) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setBeautyAlpha(level);
	}

	/**
	 * 消除眉毛是否显示
	 */
	public void setDeEyebrow(boolean show, int[] partTypeArray) {
		if (partTypeArray == null || partTypeArray.length == 0
				|| mRenderer == null) {
			return;
		}

		int length = partTypeArray.length;
		for (int i = 0; i < length; i++) {
			mRenderer.setDeEyebrow(show, partTypeArray[i]);
		}
	}

	public void setEraserMaskMix(Bitmap srcBitmap, String maskFile) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setEraserMaskMix(srcBitmap, maskFile);
	}

	public void setEyePupilCenterRadio(int id, float s, float t) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setEyePupilCenterRadio(id, s, t);
	}

	public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType faceType,
			float value) {
		if (mRenderer == null || faceType == null) {
			return;
		}
		mRenderer.setFaceLiftParam(faceType, value);
	}

	/**
	 * 设置单一的脸型值
	 * 
	 * @param faceType
	 * @param value
	 * @param facePoints
	 */
	public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType faceType,
			float value, int[] facePoints) {
		if (mRenderer == null || faceType == null) {
			return;
		}
		// Each index in facePoints gets the same type and value. Unlike the array methods above,
		// an empty or null array is not checked here.
		for (int i : facePoints) {
			mRenderer.setFaceLiftParam(faceType, value, i);
		}
	}

	public void setFacePoint(FaceData faceData, int rendererType) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setFacePoint(faceData, rendererType);
	}

	/**
	 * Sets the renderer and starts the GL thread.
	 * 
	 * @param renderer
	 *            the renderer to use to perform OpenGL drawing.
	 * @throw IllegalStateException if you try to set a renderer twice.
	 */
	public void setGLRenderer(MakeupAdvanceRender renderer) {
		// The check runs first so that a second call throws before the renderer or the thread is
		// replaced.
		checkRenderThreadState();
		if (renderer == null) {
			throw new IllegalArgumentException(
					"setRenderer: renderer can not be null!!!");
		}
		mRenderer = renderer;
		mGLThread = new GLThread(mThisWeakRef);
		// The thread starts at once and creates its EGL context on its first loop pass, on its own
		// thread.
		mGLThread.start();

	}

	public void setHairMaskWithFile(String hairMaskPath) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setHairMaskWithFile(hairMaskPath);
		requestRender();
	}

	public void setIsHalfFace(boolean isHalf, int[] partTypeArray) {

		if (mRenderer == null) {
			return;
		}
		// partTypeArray is not null-checked here, unlike clearPartMakeup and setDeEyebrow.
		for (int partType : partTypeArray) {
			mRenderer.setIsHalfFace(isHalf, partType);
		}

	}

	public void setMakingUpPart(MakeupData eyeInfo) {
		if (eyeInfo == null || mRenderer == null) {
			return;
		}
		mRenderer.setMakingUpPart(eyeInfo);
	}

	/**
	 * 设置局部妆容
	 * @param makeupData
	 * @param whichOne
	 * @param partTypeArray
	 */
	public void setMakingUpPart(MakeupData makeupData, int whichOne,
			int[] partTypeArray) {
		if (partTypeArray == null || partTypeArray.length == 0
				|| makeupData == null || mRenderer == null) {
			return;
		}
		int length = partTypeArray.length;
		for (int i = 0; i < length; i++) {
			mRenderer.setMakingUpPart(makeupData, partTypeArray[i], whichOne);
		}
	}

	/**
	 * 点击选中颜色
	 * @param makeColor
	 * @param whichOne
	 * @param partTypeArray
	 */
	public void setMakingUpPartColor(MakeupEffectColor makeColor,
			int whichOne, int[] partTypeArray) {

		if (partTypeArray == null || partTypeArray.length == 0
				|| makeColor == null || mRenderer == null) {
			return;
		}
		int length = partTypeArray.length;
		for (int i = 0; i < length; i++) {
			mRenderer.setMakingUpPartColor(makeColor, partTypeArray[i],
					whichOne);
		}
	}

	public void setOnGLRunListener(
			MakeupAdvanceRender.OnGLRunListener mOnGLRunListener) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setOnGLRunListener(mOnGLRunListener);
	}

	/**
	 * 设置局部妆容的透明度
	 * @param makeupAlpha
	 * @param whichOne
	 * @param partTypeArray
	 */
	public void setPartMakeupAlpha(int makeupAlpha, int whichOne,
			int[] partTypeArray) {
		if (partTypeArray == null || partTypeArray.length == 0
				|| mRenderer == null) {
			return;
		}

		// Applies the same alpha to every part type in the same whichOne slot.
		for (int partType : partTypeArray) {
			mRenderer.setMakingUpPartColorAlpha(partType, makeupAlpha, whichOne);
		}
	}

	/**
	 * 添加牙齿美白
	 */
	public void setTeethWhiten(boolean teethWhiten) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setTeethWhiten(teethWhiten);
	}

	public void setWaterWithLanguage(boolean isWaterMark, int waterStyleID) {
		if (mRenderer == null) {
			return;
		}
		mRenderer.setWaterWithLanguage(isWaterMark, waterStyleID);
	}

	/**
	 * 更新美妆数据，只更新美妆效果数据（不是美妆个性）（没水印）
	 */
	public void updateMuEffect() {
		if (mRenderer == null) {
			return;
		}
		mRenderer.renderMuEffect();
		requestRender();
	}

	/**
	 * 渲染带水印的数据
	 */
	public void updateMuEffectWithWater() {
		if (mRenderer == null) {
			return;
		}

		mRenderer.renderMuEffectWithWater();
		requestRender();
	}

	/**
	 * A single worker loop that owns the EGL context for its whole life. _lock guards the render
	 * flag and the wait, and _stopGLLock carries the handshake that lets stopGL wait for shutdown.
	 */
	static class GLThread extends Thread {

		public GLThread(WeakReference<MakeupAdvanceSurface> glSurfaceWeakRef) {
			super();
			mGLSurfaceWeakRef = glSurfaceWeakRef;
		}

		private WeakReference<MakeupAdvanceSurface> mGLSurfaceWeakRef;

		private boolean mRequestRender = false;

		private Object _lock = new Object();
		private Object _stopGLLock = new Object();
		private boolean exit = false;

		/**
		 * Each pass does the following: create EGL once, run update if a render was requested,
		 * terminate and acknowledge if exit is set, then wait until either flag is raised.
		 */
		private void guardedRun() throws InterruptedException {
			boolean createEglContext = true;
			while (true) {
				MakeupAdvanceSurface glSurfaceView = mGLSurfaceWeakRef.get();
				// createEglContext is cleared even when the surface or renderer is already gone,
				// so creation is never retried.
				if (createEglContext) {
					if (glSurfaceView != null
							&& glSurfaceView.mRenderer != null) {
						glSurfaceView.mRenderer.createEGLContext(
								glSurfaceView.surfaceWidth,
								glSurfaceView.surfaceHeight);
						// The GL and config arguments are passed as null, since the context comes
						// from createEGLContext just above.
						glSurfaceView.mRenderer.onSurfaceCreated(null, null);
						glSurfaceView.mRenderer.onSurfaceChanged(null,
								glSurfaceView.surfaceWidth,
								glSurfaceView.surfaceHeight);
					}
					createEglContext = false;
				}
				if (mRequestRender) {
					synchronized (_lock) {
						// The flag is cleared before update runs, so a request that arrives during
						// update triggers one more pass.
						mRequestRender = false;
					}
					if (glSurfaceView != null
							&& glSurfaceView.mRenderer != null) {
						glSurfaceView.mRenderer.update();
					}
				}
				// Exit is checked after the render step. stopGL raises both flags, so one last
				// update runs before terminateEGL.
				if (exit) {
					if (glSurfaceView != null
							&& glSurfaceView.mRenderer != null) {
						glSurfaceView.mRenderer.terminateEGL();
					}
					// Resetting exit under _stopGLLock and notifying is what releases the caller
					// blocked in stopGL.
					synchronized (_stopGLLock) {
						exit = false;
						_stopGLLock.notify();
					}
					break;
				}
				synchronized (_lock) {
					// The loop re-checks the flags so a spurious wakeup goes back to waiting. A
					// request posted before this point is not lost, because the flag is already
					// true.
					while (!mRequestRender && !exit) {
						_lock.wait();
					}
				}
			}
		}

		public void requestRender() {
			synchronized (_lock) {
				mRequestRender = true;
				_lock.notify();
			}
		}

		@Override
		public void run() {
			// An interrupt while waiting ends guardedRun, and finally re-asserts the interrupt
			// status on the way out.
			setName("GLThread " + getId());
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// fall thru and exit normally
			} finally {
				Thread.currentThread().interrupt();
			}
		}

		/**
		 * Locks are taken in the order _stopGLLock then _lock. wait() releases _stopGLLock, which
		 * lets the GL thread enter its acknowledgement block.
		 */
		public void stopGL() {
			synchronized (_stopGLLock) {
				synchronized (_lock) {
					exit = true;
					mRequestRender = true;
					_lock.notify();
				}
				// The loop waits until the GL thread resets exit. An interrupt is printed and the
				// wait resumes, so this never returns early.
				while (exit) {
					try {
						_stopGLLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}

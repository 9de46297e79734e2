/*
 * Wraps a native renderer handle behind GLSurfaceView.Renderer so that hair-mask painting and
 * display work run on the GL thread. Many public methods do not call native code directly. They
 * wrap the call in a Runnable and add it to mRunOnDraw, and onSurfaceCreated, onDrawFrame or
 * update drains that queue in FIFO order. setBrushSize, setScale, setHairMaskPoint, setDaubModel
 * and setFaceResPoint instead call native code at once on the caller's thread. Completion is
 * reported through OnGLRunListener from inside the drained tasks or the GL callbacks. The native
 * object is created in the constructor and released in finalize.
 */
package com.renvozo.makeup.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.renvozo.makeup.parse.MakeupData;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(3)
public class MakeupHairRender implements GLSurfaceView.Renderer {
	private static final String TAG = "MakeupHairRender";
	/**
	 * Screen offset passed to nativeOnDrawFrame on every frame; it stays 0 until
	 * onSurfaceChangedSrcPoint sets it.
	 */
	private int surfaceViewX = 0;
	private int surfaceViewY = 0;
	/**
	 * Used only until onSurfaceChanged overwrites both sizes with the real surface size.
	 */
	private int surfaceWidth = 960;
	private int surfaceHeight = 1280;

	/**
	 * Handle returned by nativeCreate and passed to every native call; the two mask-file calls
	 * take it as the second argument instead of the first.
	 */
	private final long mNativeRender;
	/**
	 * Guarded by its own monitor: runOnDraw adds tasks under the lock, and each of the three drain
	 * loops polls under the same lock.
	 */
	private final Queue<Runnable> mRunOnDraw;
	/**
	 * Callbacks run on whichever thread drains the queue or runs the GL callbacks, not on the
	 * thread that made the request.
	 */
	private OnGLRunListener mGLRunListener = null;

	public MakeupHairRender() {
		mRunOnDraw = new LinkedList<Runnable>();
		mNativeRender = nativeCreate();
	}

	public interface OnGLRunListener {
		public void onLoadImageEnd();

		public void onDrawEnd();

		public void onSaveHairMaskFileEnd();

		public void onLoadHairMaskFileEnd();

		public void onGetHairMaskEnd(Bitmap bitmap);

		public void onSurfaceChangeEnd(int width, int height);

		public void onSetAdvanceEffectPartEnd();
	}

	public void setOnGLRunListener(OnGLRunListener listener) {
		this.mGLRunListener = listener;
	}

	/**
	 * 加载图像
	 */
	public void LoadImage(final Bitmap srcBitmap, final Bitmap maskBitmap,
			final Bitmap funBitmap, final Bitmap eraserBitmap) {
		// Both native loads run in one task, so onLoadImageEnd fires only after the source/mask
		// pair and the extra pair have both been passed in; the closure holds the four bitmaps
		// until the queue is drained.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeLoadImage(mNativeRender, srcBitmap, maskBitmap);
				nativeLoadExtImage(mNativeRender, funBitmap, eraserBitmap);

				if (mGLRunListener != null) {
					mGLRunListener.onLoadImageEnd();
				}
			}
		});
	}

	public void setHairMakeUpInfo(final MakeupData effect) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				// A null effect skips the native call, but onSetAdvanceEffectPartEnd still fires
				// so the listener is always told the task ran.
				if (effect != null) {
					nativeSetHairMakeUpInfo(mNativeRender,
							effect.nativeInstance());
				}

				if (mGLRunListener != null) {
					mGLRunListener.onSetAdvanceEffectPartEnd();
				}
			}
		});
	}

	/**
	 * Not queued: the radius reaches native code at once, so it can arrive before press or move
	 * events that were queued earlier but not yet drained.
	 */
	public void setBrushSize(float radius) {
		nativeSetBrushSize(mNativeRender, radius);
	}

	public void pressDown(final float x, final float y) {
		// Down, move and up events share one FIFO queue, so a stroke reaches native code in the
		// order the calls were made.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativePressDown(mNativeRender, x, y);
			}
		});
	}

	public void actionMove(final float x, final float y) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeMove(mNativeRender, x, y);
			}
		});
	}

	public void pressUp(final float x, final float y) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				nativePressUp(mNativeRender, x, y);
			}
		});
	}

	public void setTranslate(final float x, final float y) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeSetTranslate(mNativeRender, x, y);
			}
		});
	}

	public void addTranslate(final float x, final float y) {
		// Each call queues its own task, so three calls with (1,0) are sent to nativeAddTranslate
		// as three separate steps in call order.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeAddTranslate(mNativeRender, x, y);
			}
		});
	}

	public void setScale(float scale) {
		// Not queued, unlike setTranslateAndScale, which applies scale inside a drained task.
		nativeSetScale(mNativeRender, scale);
	}

	public void setTranslateAndScale(final float x, final float y,
			final float scale) {
		// Scale is applied before translate inside one task, so both change in the same drain and
		// no frame is drawn between them.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeSetScale(mNativeRender, scale);
				nativeSetTranslate(mNativeRender, x, y);
			}
		});
	}

	public void onSurfaceChangedSrcPoint(int x, int y) {
		// Plain fields written here and read by onDrawFrame, with no lock.
		surfaceViewX = x;
		surfaceViewY = y;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "MakeupHairRender onSurfaceCreated");
		// Tasks queued before the surface exists, such as LoadImage, run here, before nativeInit
		// has been called for this surface in onSurfaceChanged.
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;

		// Re-initialises native state with the new size on every surface change; the listener is
		// told only after that returns.
		nativeInit(mNativeRender, surfaceWidth, surfaceHeight);

		if (mGLRunListener != null) {
			mGLRunListener.onSurfaceChangeEnd(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The lock is held while tasks run, so runOnDraw from another thread blocks until the
		// drain ends; a task that queues another task on this thread re-enters the lock, and the
		// loop runs the new task in the same pass.
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}

		// Draws after the drain, so the frame reflects every change queued before it.
		nativeOnDrawFrame(mNativeRender, surfaceViewX, surfaceViewY,
				surfaceWidth, surfaceHeight);

		if (mGLRunListener != null) {
			mGLRunListener.onDrawEnd();
		}
	}

	protected void runOnDraw(final Runnable runnable) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.add(runnable);
		}
	}

	protected void update() {
		// Drains pending tasks without drawing a frame.
		synchronized (mRunOnDraw) {
			while (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

	public void saveHairMaskFile(final String path) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				// The path is passed ahead of the handle, in the order the native signature
				// declares.
				nativeSaveHairMaskFile(path, mNativeRender);

				if (mGLRunListener != null) {
					mGLRunListener.onSaveHairMaskFileEnd();
				}
			}
		});
	}

	public void loadHairMaskFile(final String path) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				nativeLoadHairMaskFile(path, mNativeRender);

				if (mGLRunListener != null) {
					mGLRunListener.onLoadHairMaskFileEnd();
				}
			}
		});
	}

	public void getHairMaskBitmap() {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				// The bitmap is handed only to the listener; with no listener set, the result is
				// dropped.
				Bitmap bitmap = nativeHairMaskBitmap(mNativeRender);

				if (mGLRunListener != null) {
					mGLRunListener.onGetHairMaskEnd(bitmap);
				}
			}
		});
	}

	public void setHairMaskPoint(float[] maskpoints) {
		// These three setters call native code immediately on the caller's thread rather than
		// through the queue.
		nativeSetHairMaskMidPoint(mNativeRender, maskpoints);
	}

	public void setDaubModel(int nModel) {
		nativeSetDaubModel(mNativeRender, nModel);
	}

	public void setFaceResPoint(float[] facepoints) {
		nativeSetFaceResPoint(mNativeRender, facepoints);
	}

	/**
	 * Static natives take the handle explicitly, so they never depend on a Java instance being
	 * reachable.
	 */
	private static native long nativeCreate();

	private static native void finalizer(long nativeInstance);

	private static native void nativeOnDrawFrame(long nativeInstance,
			int surfaceViewX, int surfaceViewY, int width, int height);

	private static native void nativeInit(long nativeInstance, int width,
			int height);

	private static native void nativeLoadImage(long nativeInstance,
			Bitmap bmp, Bitmap maskBmp);

	private static native void nativeLoadExtImage(long nativeInstance,
			Bitmap funBitmap, Bitmap eraserBitmap);

	private static native void nativeSaveHairMaskFile(String path,
			long nativeInstance);

	private static native void nativeLoadHairMaskFile(final String path,
			long nativeInstance);

	private static native Bitmap nativeHairMaskBitmap(long nativeInstance);

	private static native void nativeSetBrushSize(long nativeInstance,
			float radius);

	private static native void nativeMove(long nativeInstance, float x, float y);

	private static native void nativePressDown(long nativeInstance, float x,
			float y);

	private static native void nativePressUp(long nativeInstance, float x,
			float y);

	private static native void nativeSetTranslate(long nativeInstance,
			float dx, float dy);

	private static native void nativeAddTranslate(long nativeInstance,
			float dx, float dy);

	private static native void nativeSetScale(long nativeInstance, float scale);

	private static native void nativeSetHairMakeUpInfo(long nativeInstance,
			long effect);

	private static native void nativeSetHairMaskMidPoint(long nativeInstance,
			float[] maskMidPoints);

	private static native void nativeSetDaubModel(long nativeInstance,
			int nModel);

	private static native void nativeSetFaceResPoint(long nativeInstance,
			float[] facePoints);

	protected void finalize() throws Throwable {
		try {
			Log.e(TAG, "java finalize render obj address=" + mNativeRender);
			// Releases the native object when the Java object is collected; super.finalize runs
			// even if the native release throws.
			finalizer(mNativeRender);
		} finally {
			super.finalize();
		}
	}
}

/*
 * Turns touch input into hair-mask strokes and pinch zoom on top of CommonGlSurView, with
 * MakeupHairRender doing the drawing. A single finger landing on the image starts a stroke. Its
 * down, its moves past a minimum distance, and its release are mapped to image coordinates and
 * passed to the renderer. The listener draws the finger path and saves the mask when a stroke
 * ends. A second finger switches to pinch mode, which pans and scales mMatrix from a saved
 * snapshot. Other methods hand mask files, point arrays and brush settings to the renderer.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupHairRender;

public class MakeupHairSurfaceView extends CommonGlSurView {

	/**
	 * Callbacks for the host. showMotionPath receives raw view coordinates, dismissMotionPath
	 * fires on release, cancel or a second finger, saveHairMask fires after each finished stroke,
	 * and error fires from undo.
	 */
	public static interface GestureInterface {
		public void saveHairMask();

		public void showMotionPath(float x, float y);

		public void dismissMotionPath();

		public void error();
	}

	private GestureInterface mListener;
	public static int DEBU_MODEL_SELECT = 1;

	public static int DEBU_MODEL_ERASER = 2;

	public MakeupHairSurfaceView(Context context) {
		super(context);
	}

	public MakeupHairSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A point that maps outside the image is dropped, but a redraw is still requested.
	 */
	private void actionMove(float x, float y) {
		if (null == mRenderer) {
			return;
		}

		PointF point = mappedToImage(x, y);
		if (null != point) {
			mRenderer.actionMove(point.x, point.y);
		}
		requestRender();
	}

	/**
	 * No redraw is requested here; the first accepted move draws.
	 */
	private void pressDown(float x, float y) {
		if (null == mRenderer) {
			return;
		}

		PointF point = mappedToImage(x, y);
		if (null != point) {
			mRenderer.pressDown(point.x, point.y);
		}
	}

	private void pressUp(float x, float y) {
		if (null == mRenderer) {
			return;
		}

		PointF point = mappedToImage(x, y);
		// saveHairMask runs even when the lifting point falls outside the image, since the stroke
		// itself was already applied by earlier moves.
		if (null != point) {
			mRenderer.pressUp(point.x, point.y);
		}
		if (mListener != null) {
			mListener.saveHairMask();
		}
		requestRender();
	}

	/**
	 * 载入头发掩码
	 * 
	 * @param path
	 */
	public void loadHairMaskFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (mRenderer != null) {
			mRenderer.loadHairMaskFile(path);
		}
		requestRender();
	}

	public void loadImage(Bitmap bitmap, Bitmap facePoint, Bitmap hairPoint,
			Bitmap hairMaskPoint) {
		// mBitmap is stored before the renderer check, so the view keeps the bitmap even when no
		// renderer exists.
		mBitmap = bitmap;
		if (null == mRenderer) {
			return;
		}

		mRenderer.LoadImage(bitmap, facePoint, hairPoint, hairMaskPoint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every event is refused, so gestures do not start or continue.
		if (isLock) {
			return false;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mSaveMatrix.set(mMatrix);
			mDownPos.set(event.getX(), event.getY());
			mTouchPos.set(mDownPos);
			// A stroke starts only when the touch maps onto the image; otherwise ACTION_MOVE does
			// nothing until a second finger switches to zoom.
			PointF point = mappedToImage(event.getX(), event.getY());
			if (null == point) {
				isStateMovePoint = false;
			} else {
				isStateMovePoint = true;
				pressDown(mDownPos.x, mDownPos.y);
				if (mListener != null) {
					mListener.showMotionPath(event.getX(), event.getY());
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				mListener.dismissMotionPath();
			}

			// mIsaub becomes true only after a move passes the threshold, so a tap without
			// movement never calls pressUp or saves the mask.
			if (mIsaub) {
				mIsaub = false;
				pressUp(event.getX(), event.getY());
			}

			// mode 1: zoom, 0: none
			if (mode == 1) {
				adjustBitmap();
			}
			mode = 0;
			clearPointRunnable();

			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.dismissMotionPath();
			}

			if (mIsaub) {
				mIsaub = false;
				pressUp(event.getX(), event.getY());
			}

			if (mode == 1) {
				adjustBitmap();
			}
			mode = 0;
			clearPointRunnable();

			break;
		case MotionEvent.ACTION_MOVE:
			if (isStateMovePoint) {
				if (mListener != null) {
					mListener.showMotionPath(event.getX(), event.getY());
				}
				mMovePos.set(event.getX(), event.getY());
				float dis = getDistance(mTouchPos, mMovePos);
				// mTouchPos is not advanced on a short move, so small steps add up. For example,
				// with a threshold of 5, two 3-pixel moves in one direction pass on the second
				// event, at a distance of 6.
				if (dis < mMinMoveDis) {
					return false;
				}
				actionMove(mMovePos.x, mMovePos.y);
				mIsaub = true;
				mTouchPos.set(mMovePos);
			} else {
				if (mode == 1) {
					float newDist = distanceOfTwoPoints(event);
					// If the fingers started 200 px apart and are now 300 px apart, the scale is
					// 1.5.
					float scale = newDist / mOldDis;
					// The matrix is rebuilt from the pinch-start snapshot on each move, so scale
					// and pan do not compound. A 30 px midpoint shift at scale 1.5 becomes a 20 px
					// translate before scaling about the starting midpoint.
					mMatrix.set(mSaveMatrix);
					PointF newMidPoint = new PointF();
					midPoint(newMidPoint, event);
					mMatrix.postTranslate((newMidPoint.x - mDownPos.x) / scale,
							(newMidPoint.y - mDownPos.y) / scale);
					mMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
					updateBitmap();
				}

			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			clearPointRunnable();
			mSaveMatrix.set(mMatrix);
			// mDownPos becomes the starting midpoint so pan is measured from it. A stroke that had
			// already moved is still closed by pressUp on the next pointer-up.
			mOldDis = distanceOfTwoPoints(event);
			midPoint(mMidPoint, event);
			mode = 1;
			isStateMovePoint = false;
			mDownPos.set(mMidPoint.x, mMidPoint.y);
			if (mListener != null) {
				mListener.dismissMotionPath();
			}

			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 保存头发掩码文件
	 * 
	 * @param path
	 */
	public void saveHairMaskFile(String path) {
		if (mRenderer != null) {
			mRenderer.saveHairMaskFile(path);
		}
	}

	public void setBrushSize(float brushSize) {
		if (null == mRenderer) {
			return;
		}
		// mPaintSize keeps the view-space size, while the renderer gets image pixels. For example,
		// 40 at a bitmap scale of 2 becomes 20. Neither value is updated when there is no
		// renderer.
		mPaintSize = brushSize;
		mRenderer.setBrushSize(brushSize / getBitmapScale());
	}

	public void setDaubModel(int model) {
		if (null == mRenderer) {
			return;
		}

		mRenderer.setDaubModel(model);
	}

	public void setFaceResPoint(float[] faceResPoint) {
		if (faceResPoint == null) {
			return;
		}

		if (null == mRenderer) {
			return;
		}

		mRenderer.setFaceResPoint(faceResPoint);
	}

	public void setGestureListener(GestureInterface listener) {
		mListener = listener;
	}

	public void setHairMakeUpInfo(MakeupData makeupData) {
		if (mRenderer != null) {
			mRenderer.setHairMakeUpInfo(makeupData);
		}
	}

	public void setHairMaskPoint(float[] hairMaskPoint) {
		if (hairMaskPoint == null) {
			return;
		}

		if (null == mRenderer) {
			return;
		}
		mRenderer.setHairMaskPoint(hairMaskPoint);
	}

	public void setOnGLRunListener(
			MakeupHairRender.OnGLRunListener onGLRunListener) {
		if (null == mRenderer) {
			return;
		}
		mRenderer.setOnGLRunListener(onGLRunListener);
	}

	/**
	 * Restores a saved mask by reloading it from the file; an empty path or a missing renderer
	 * goes to the listener's error callback.
	 */
	public void undo(String path) {
		if (!TextUtils.isEmpty(path) && mRenderer != null) {
			mRenderer.loadHairMaskFile(path);
			requestRender();
		} else if (mListener != null) {
			mListener.error();
		}
	}
}

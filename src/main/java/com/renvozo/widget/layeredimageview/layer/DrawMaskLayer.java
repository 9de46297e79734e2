/*
 * Lets the user paint a mask over the displayed image, either as a freehand stroke or as one round
 * dot, and reports the result through a MaskCallback. A single tap starts a stroke, and two-finger
 * moves extend it while a preview is drawn in view coordinates. The next touch-down ends the
 * stroke: it renders the stroke or dot into an off-screen mask bitmap in image pixels, then
 * reports a commit or a cancel. The mask is sized from the image given to setBitmap or
 * setDrawable, and nothing is rendered before one of those calls.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;

/**
 * 画质弹性蒙版绘制图层
 * 
 * <p>
 * DrawMaskLayer class.
 * </p>
 */
public class DrawMaskLayer extends Layer<AbsLayerContainer> {

	/**
	 * The Enum DrawMode.
	 * 
	 * 图层绘制类型
	 * 
	 */
	public enum DrawMode {
		/** 调整笔刷大小类型 */
		DRAW_POINT(0),
		/** 图层绘制类型 */
		DRAW_PATH(1);

		private DrawMode(int value) {
			this.mValue = value;
		}

		private int mValue;

		/**
		 * <p>
		 * valueOf.
		 * </p>
		 * 
		 * @param value
		 *            a int.
		 * @return a {@link DrawMaskLayer.DrawMode} object.
		 */
		public static DrawMode valueOf(int value) {
			// Only 0 selects DRAW_POINT. Every other int, including negatives, falls back to
			// DRAW_PATH, so valueOf(value()) returns the same constant for both modes.
			switch (value) {
			case 0:
				return DRAW_POINT;

			default:
				return DRAW_PATH;
			}
		}

		/**
		 * <p>
		 * value.
		 * </p>
		 * 
		 * @return a int.
		 */
		public int value() {
			return mValue;
		}
	}

	/**
	 * 
	 * 画笔质量，会影响笔刷质量和内存消耗
	 * 
	 * 
	 */
	public enum MaskQuality {
		/** Alpha 图层Quality */
		ALPHA_8(Config.ALPHA_8),
		/** RGB 565 图层Quality */
		RGB_565(Config.RGB_565),
		/** ARGB 4444 图层Quality */
		ARGB_4444(Config.ARGB_4444),

		/** ARGB 8888 图层Quality */
		ARGB_8888(Config.ARGB_8888);

		private MaskQuality(Config config) {
			this.mConfig = config;
		}

		/**
		 * Pixel format used when ensureBitmapSize allocates the mask bitmap.
		 */
		private Config mConfig;

		/**
		 * <p>
		 * valueOf.
		 * </p>
		 * 
		 * @param value
		 *            a int.
		 * @return a {@link DrawMaskLayer.MaskQuality} object.
		 */
		public static MaskQuality valueOf(int value) {
			// Codes 0 to 2 pick the first three qualities in declaration order. Any other int
			// gives ARGB_8888, the same value as DEFAULT_QUALITY.
			switch (value) {
			case 0:
				return ALPHA_8;
			case 1:
				return RGB_565;
			case 2:
				return ARGB_4444;
			default:
				return ARGB_8888;

			}
		}

		/**
		 * <p>
		 * 转为对应的bitmap quality
		 * </p>
		 * 
		 * @return a {@link android.graphics.Bitmap.Config} object.
		 */
		public Config toBitmapConfig() {
			return mConfig;
		}

	}

	/**
	 * Constant <code>TAG="DrawMaskLayer"</code>
	 */
	public static final String TAG = "DrawMaskLayer";

	public static final MaskQuality DEFAULT_QUALITY = MaskQuality.ARGB_8888;
	public static final DrawMode DEFAULT_MODE = DrawMode.DRAW_PATH;

	/**
	 * Draws into mMaskBitmap. It stays null until ensureBitmapSize allocates a bitmap, and
	 * drawToMask and clearMask do nothing while it is null.
	 */
	private Canvas mMaskCanvas;
	private int mBitmapWidth;
	private int mBitmapHeight;
	private Bitmap mMaskBitmap;
	/**
	 * Shared by the preview, the mask and the clearing step. Each use sets its own xfermode,
	 * style, colour and alpha first, because clearMask leaves the CLEAR xfermode installed.
	 */
	@NonNull
	private Paint mPaint;
	/**
	 * Current stroke in view coordinates, drawn as the live preview.
	 */
	@NonNull
	private Path mPath;
	/**
	 * The same stroke mapped into image pixels; it is rebuilt from mPath after each change and
	 * rendered into the mask.
	 */
	@NonNull
	private Path mInvertedPath;
	@NonNull
	private Xfermode mXfermode;
	@NonNull
	private PointF mTouchPoint;
	/**
	 * Last touch mapped into image pixels, used as the dot centre in DRAW_POINT mode.
	 */
	@NonNull
	private PointF mImagePoint;
	private DrawMaskLayer.MaskCallback mCallback;

	/**
	 * Brush radius in view pixels. Dividing by the container's current scale gives image pixels,
	 * and path widths are double this value.
	 */
	private float mStrokeWidth;
	private boolean mTouching;
	private boolean mMoved;
	private float mLastX;
	private float mLastY;
	/**
	 * False while a stroke is in progress, so the preview is shown; true once the stroke has been
	 * rendered, so the mask bitmap is shown.
	 */
	private boolean mDirty;
	private boolean mMaskVisible;

	/**
	 * 图层绘制质量
	 */
	private MaskQuality mQuality;
	/**
	 * 图层绘制类型
	 */
	private DrawMode mMode;
	/**
	 * 画笔颜色
	 */
	private int mPaintColor;
	/**
	 * 画笔透明度
	 */
	private int mPaintAlpha;
	/**
	 * 预览画笔颜色
	 */
	private int mPreviewColor;
	/**
	 * 预览画笔透明度
	 */
	private int mPreviewAlpha;

	/**
	 * DrawMaskLayer constructor.
	 */
	protected DrawMaskLayer() {
		super(null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPath = new Path();
		mInvertedPath = new Path();
		// CLEAR mode makes clearMask set every mask pixel to fully transparent.
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		mTouchPoint = new PointF();
		mImagePoint = new PointF();
		mQuality = DEFAULT_QUALITY;
		mMode = DEFAULT_MODE;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchDown(MotionEvent e) {
		if (isEnabled()) {
			// Set before drawToMask so its dirty check passes and draw switches from the preview
			// to the mask bitmap.
			mDirty = true;
			PointF point = getContainer().convertTouchPoint(e.getX(), e.getY());
			// Adds the final segment up to where the finger came down.
			extendStroke(point.x, point.y);
			updateTouchPoints(point.x, point.y);
			// Only a stroke opened by onSingleTap is finished here; otherwise the event is still
			// claimed but nothing is reported.
			if (mTouching) {
				mTouching = false;
				drawToMask();
				switch (mMode) {
				case DRAW_PATH:
					// A path with no two-finger movement is reported as cancelled even though the
					// mask was rendered.
					if (mMoved) {
						mCallback.onMaskCommit(mMaskBitmap);
					} else {
						mCallback.onMaskCancel();
					}
					break;
				case DRAW_POINT:
					int width = getContainer().getImageWidth();
					int height = getContainer().getImageHeight();
					PointF shape = new PointF();
					// The centre becomes a fraction of the image size and the radius a fraction of
					// the image width. Example: a 1000x500 image, point (250, 100), mStrokeWidth
					// 30 and scale 1.5 give shape (0.25, 0.2) and a radius of 30 / 1.5 / 1000 =
					// 0.02.
					shape.x = mImagePoint.x / width;
					shape.y = mImagePoint.y / height;
					mCallback.onPointMaskCommit(mMaskBitmap, shape, mStrokeWidth / getContainer().getCurrentScale() / width);
					break;
				default:
					break;
				}

			}
			return true;
		} else {
			return false;
		}

	}

	/** {@inheritDoc} */
	@Override
	public boolean onSingleTap(MotionEvent e) {
		if (isEnabled() && getContainer().isEditable()) {
			mTouching = true;
			// Clearing mDirty makes draw show the preview path instead of the previous mask.
			mDirty = false;
			mMoved = false;
			PointF point = getContainer().convertTouchPoint(e.getX(), e.getY());
			updateTouchPoints(point.x, point.y);
			startStroke(point.x, point.y);
			mCallback.onMaskStart();
			return true;
		} else {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTwoFingerMove(MotionEvent e1, MotionEvent e2, float distX, float distY) {
		// Ignored unless a stroke was started; the second event supplies the position.
		if (isEnabled() && mTouching) {
			mMoved = true;
			PointF point = getContainer().convertTouchPoint(e2.getX(), e2.getY());
			extendStroke(point.x, point.y);
			updateTouchPoints(point.x, point.y);
			return true;
		} else {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onDoubleTapEnd(MotionEvent e) {
		// Cancels without checking isEnabled or whether a stroke is active, and always claims the
		// event.
		mTouching = false;
		mCallback.onMaskCancel();
		return true;
	}

	/**
	 * <p>
	 * 初始化新的笔刷行程
	 * </p>
	 * 
	 * @param x
	 *            a float.
	 * @param y
	 *            a float.
	 */
	private void startStroke(float x, float y) {
		mPath.reset();
		mInvertedPath.reset();
		mPath.moveTo(x, y);
		// Writes the inverse-mapped copy into mInvertedPath so both paths hold the same stroke.
		mPath.transform(getContainer().getImageInvertMatrix(), mInvertedPath);
		mLastX = x;
		mLastY = y;
	}

	/**
	 * <p>
	 * 延长当前笔刷的路径
	 * </p>
	 * 
	 * @param x
	 *            a float.
	 * @param y
	 *            a float.
	 */
	private void extendStroke(float x, float y) {
		// Uses the previous point as the control point and the midpoint to the new point as the
		// end. This gives a smooth curve that trails the finger by half a segment. Example: last
		// (10, 10) and new (20, 30) add a curve ending at (15, 20).
		mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
		mPath.transform(getContainer().getImageInvertMatrix(), mInvertedPath);
		mLastX = x;
		mLastY = y;
	}

	/**
	 * Update touch points.
	 * 
	 * @param x
	 *            a float.
	 * @param y
	 *            a float.
	 */
	private void updateTouchPoints(float x, float y) {
		mTouchPoint.set(x, y);
		float[] pos = new float[] { x, y };
		// mapPoints rewrites pos in place, turning view coordinates into image pixels.
		getContainer().getImageInvertMatrix().mapPoints(pos);
		mImagePoint.set(pos[0], pos[1]);
	}

	/**
	 * <p>
	 * 将绘制内容应用到 mask 上
	 * </p>
	 */
	private void drawToMask() {
		if (mMaskCanvas == null) {
			return;
		}
		if (!mDirty) {
			return;
		}
		// Wipes the earlier stroke so the mask holds only the current one.
		clearMask();
		switch (mMode) {
		case DRAW_PATH:
			mPaint.setXfermode(null);
			mPaint.setStyle(Style.STROKE);
			// Converts the radius to image pixels, then doubles it because setStrokeWidth takes
			// the full width. Example: radius 20 at scale 2 gives width 20.
			mPaint.setStrokeWidth((mStrokeWidth / getContainer().getCurrentScale()) * 2);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setColor(mPaintColor);
			mPaint.setAlpha(mPaintAlpha);
			mMaskCanvas.drawPath(mInvertedPath, mPaint);
			break;
		case DRAW_POINT:
			mPaint.setXfermode(null);
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(mPaintColor);
			mPaint.setAlpha(mPaintAlpha);
			// Uses the same radius in image pixels directly as the circle radius.
			mMaskCanvas.drawCircle(mImagePoint.x, mImagePoint.y, (float) mStrokeWidth / getContainer().getCurrentScale(), mPaint);
			break;
		default:
			break;
		}

	}

	/**
	 * 将当前Mask 上的内容清空
	 */
	private void clearMask() {
		if (mMaskCanvas == null) {
			return;
		}
		mPaint.setXfermode(mXfermode);
		mMaskCanvas.drawPaint(mPaint);
	}

	/**
	 * 主要用于确定MaskBitmap 的大小
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		// Only the size is used; a null bitmap leaves the mask unchanged.
		if (bitmap != null) {
			ensureBitmapSize(bitmap.getWidth(), bitmap.getHeight(), false);
		}
	}

	/**
	 * 主要用于确定MaskBitmap的大小
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void setDrawable(Drawable drawable) {
		if (drawable != null) {
			// A drawable without an intrinsic size reports -1, which ensureBitmapSize rejects.
			ensureBitmapSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), false);
		}
	}

	/**
	 * 
	 * 确保mask 对象已经按照指定大小初始化完毕
	 * <p>
	 * ensureBitmapSize.
	 * </p>
	 * 
	 * @param width
	 *            a int.
	 * @param height
	 *            a int.
	 * @param force
	 *            a boolean.
	 * @return a boolean.
	 */
	private boolean ensureBitmapSize(int width, int height, boolean force) {
		// Non-positive sizes are refused; the method returns true only when a new bitmap was
		// allocated.
		if (width <= 0 || height <= 0) {
			return false;
		}
		// With the same size and no force, the existing bitmap and its contents are kept.
		if (force || mMaskBitmap == null || width != mBitmapWidth || height != mBitmapHeight) {
			mBitmapWidth = width;
			mBitmapHeight = height;
			mMaskCanvas = null;
			if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
				mMaskBitmap.recycle();
				mMaskBitmap = null;
			}
			mMaskBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, mQuality.toBitmapConfig());
			mMaskCanvas = new Canvas(mMaskBitmap);
			return true;
		}
		return false;
	}

	/**
	 * Drawn on the view canvas in view coordinates, so the width is not divided by the scale. Only
	 * DRAW_PATH mode shows a preview.
	 */
	private void drawPreviewPath(Canvas canvas) {
		if ((mMode == DrawMode.DRAW_PATH) && !mDirty) {
			mPaint.setXfermode(null);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth * 2);
			mPaint.setStrokeCap(Cap.ROUND);
			mPaint.setColor(mPreviewColor);
			mPaint.setAlpha(mPreviewAlpha);
			canvas.drawPath(mPath, mPaint);
		}
	}

	/**
	 * The mask is in image pixels, and the image matrix places it over the displayed image.
	 */
	private void drawMaskBitmap(Canvas canvas) {
		if ((mMaskBitmap != null) && mMaskVisible && mDirty) {
			Matrix matrix = getContainer().getImageMatrix();
			canvas.drawBitmap(mMaskBitmap, matrix, null);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void draw(Canvas canvas) {
		// Clips to the image bounds so neither the preview nor the mask is drawn outside the
		// image.
		RectF viewable = getContainer().getImageBounds();
		canvas.save();
		canvas.clipRect(viewable);
		if (this.mTouching) {
			drawPreviewPath(canvas);
		}
		drawMaskBitmap(canvas);
		canvas.restore();
	}

	/**
	 * <p>
	 * 回调接口
	 * </p>
	 */
	public interface MaskCallback {
		/**
		 * <p>
		 * 用户开始进行蒙版编辑
		 * </p>
		 */
		void onMaskStart();

		/**
		 * <p>
		 * 用户结束蒙版编辑
		 * </p>
		 * 
		 * @param bitmap
		 *            绘制有蒙版的半透明Bitmap，alpha代表进行编辑的程度
		 */
		void onMaskCommit(@Nullable Bitmap bitmap);

		/**
		 * 当点型笔刷结束工作时，回调的方法
		 * 
		 * @param bitmap
		 *            完整的笔刷内容
		 * @param shape
		 *            笔刷的中心点位置比例，取值范围[0,1]
		 * @param radiusPercent
		 *            笔刷半径长度的百分比，根据图片宽度计算而来
		 */
		void onPointMaskCommit(@Nullable Bitmap bitmap, @NonNull PointF shape, float radiusPercent);

		/**
		 * <p>
		 * 用户结束蒙版编辑
		 * </p>
		 */
		void onMaskCancel();

	}

}

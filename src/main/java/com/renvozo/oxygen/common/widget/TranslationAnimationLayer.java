/*
 * Draws a bitmap cropped to cover the view and animates a wipe in which that bitmap replaces an
 * original bitmap. onSizeChanged and setBitmap compute the static crop into srcRect and dstRect.
 * During an animation, onAnimationUpdate rewrites those rects and the original's rects on every
 * frame, splitting the view at one moving x position, and draw() reads them. animationState (101
 * while moving, 102 while static) decides whether the original is drawn and blocks a second start
 * while one is running. An optional callback is told when the wipe starts and ends.
 */
package com.renvozo.oxygen.common.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.layer.Layer;

public class TranslationAnimationLayer extends Layer<AbsLayerContainer>
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    // main bitmap, used for display
    private Bitmap bitmap;
    // original bitmap which need under the main bitmap
    private Bitmap originalBitmap;

    // 当前动画状态(移动中或者静止)
    private int animationState = 102;

    private PorterDuffXfermode xfermode; // xfermode
    private Paint bitmapPaint; // paint for bitmap rendering
    private Paint gradientPaint; // paint for gradient rendering

    // 方向
    private boolean forward = true; // default forward

    private ValueAnimator animator; // value animator
    /**
     * Runs from -gradientRatio to 1 during each animation: at 0 none of the main bitmap is shown,
     * and at 1 all of it is, in either direction.
     */
    private float progress = 0.0F; // ValueAnimator's animated value
    private TimeInterpolator interpolator; // translation interpolator

    // dst rect for main bitmap
    private RectF dstRect;
    // translation animation listener
    private AiRealtimeFilterImageView.AnimationCallback callback;
    // this view's rect
    private RectF viewRect;
    // gradient width
    private int gradientWidth = 0;
    // gradient width (转化成比例, 取值0~1, gradientRatio 1 = page_width)
    private float gradientRatio = 0.0F;
    // main bitmap's src rect
    private Rect srcRect; // change by aninmation updating
    // original bitmap's src rect
    private Rect originalSrcRect;
    // original bitmap's dst rect
    private RectF originalDstRect;
    // high light rect
    private Rect highlightSrcRect;
    /**
     * View-space counterpart of highlightSrcRect, recomputed on each animation frame.
     */
    private RectF highlightDstRect;

    public TranslationAnimationLayer(AbsLayerContainer callback) {
        super(callback);
        init();
    }

    /**
     * Keeps the per-frame rectangles inside the bitmap and view bounds.
     */
    private float clamp(float x, float min, float max) {
        if (x < min) {
            return min;
        } else if (x > max) {
            return max;
        } else {
            return x;
        }
    }

    private void init() {

        interpolator = new AccelerateDecelerateInterpolator();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

        //初始化渐变色(gradient color)的长度
        gradientWidth = 0;

        //原始图片的src的rect和显示区域的rect
        originalSrcRect = new Rect();
        originalDstRect = new RectF();

        // These stay empty until both a bitmap and a size are known; draw() returns early while
        // bitmap is null, so they are not used before then.
        srcRect = new Rect();
        dstRect = new RectF();

        highlightSrcRect = new Rect();
        highlightDstRect = new RectF();

        //初始化渐变色
        Shader mShader = new LinearGradient(
                0,
                0,
                gradientWidth,
                0,
                Color.WHITE,
                0x00ffffff,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(mShader);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // viewRect stays null until the first size change; startAnimation and onAnimationUpdate do
        // nothing useful while it is null.
        viewRect = new RectF(0.0F, 0.0F, width, height);

        if (bitmap != null) {
            srcRect.left = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.top = 0;
            srcRect.bottom = bitmap.getHeight();
            // These are the scales that fit the bitmap to the view's width and height. The larger
            // one is applied so the bitmap covers the view, and the overflow on the other axis is
            // cropped from the source.
            float requestWidth = viewRect.width() * 1.f / bitmap.getWidth();
            float requestHeight = viewRect.height() * 1.f / bitmap.getHeight();

            // Height needs the larger scale, so the width overflows and is trimmed equally from
            // both sides. Example: a 1080x1920 view and a 1080x1080 bitmap give scales 1 and about
            // 1.78, a scaled width of 1920 and extraPercent 0.4375, so about 236 px are trimmed on
            // each side and srcRect spans 236 to 843.
            if (requestHeight > requestWidth) {
                if (requestHeight != 1.f) {
                    float requestViewWidth = requestHeight * bitmap.getWidth();
                    if (requestViewWidth > viewRect.width()) {
                        float extraPercent = (requestViewWidth - viewRect.width()) / requestViewWidth;
                        float extraSrc = bitmap.getWidth() * extraPercent;
                        srcRect.left += extraSrc / 2;
                        srcRect.right -= extraSrc / 2;
                    }
                }
            } else {
                if (requestWidth != 1.f) {
                    float requestViewHeight = requestWidth * bitmap.getHeight();
                    if (requestViewHeight > viewRect.height()) {
                        float extraPercent = (requestViewHeight - viewRect.height()) / requestViewHeight;
                        srcRect.top += bitmap.getHeight() * extraPercent;
                    }
                }
            }

            // The destination fills the whole view; because viewRect starts at 0, right minus left
            // equals the width.
            dstRect.left = viewRect.left;
            dstRect.right = viewRect.right - viewRect.left;

            dstRect.top = viewRect.top;
            dstRect.bottom = viewRect.bottom;
        }
    }

    /**
     * The crop is recomputed here once the view has a size. Otherwise srcRect changes only on a
     * size change or an animation frame.
     */
    public void setBitmap(Bitmap inputBitmap) {
        bitmap = inputBitmap;
        if (viewRect != null) {
            int w = (int) viewRect.width();
            int h = (int) viewRect.height();
            onSizeChanged(w, h, w, h);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (bitmap == null) {
            return;
        }

        // The main bitmap is drawn first. While moving, the original is then drawn into the
        // complementary strip beside it.
        canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);

        // 102 is the static state, so outside an animation only the main bitmap is shown.
        if (animationState == 102) {
            return;
        }

        // 移动过程中绘制原始图片

        // draw the original bitmap
        if (originalBitmap != null) {
            canvas.drawBitmap(originalBitmap, originalSrcRect, originalDstRect, bitmapPaint);
        }
    }

    public void setCallback(AiRealtimeFilterImageView.AnimationCallback gridCallback) {
        this.callback = gridCallback;
    }

    public void startAnimation(boolean isFoward) {

        // Each guard makes the call do nothing: no bitmap, an animation already running (state
        // 101), or no view size yet.
        if (bitmap == null) {
            return;
        }

        if (animationState == 101) { // moving
            return;
        }

        if (viewRect == null) {
            return;
        }

        forward = isFoward;

        // get the gradient length / width(0-1)
        gradientRatio = gradientWidth * 1.0f / (viewRect.right - viewRect.left);
        // A new animator is built on every start. With gradientWidth at 0, the range is 0 to 1
        // over 300 ms, eased by the accelerate-decelerate interpolator.
        animator = ValueAnimator.ofFloat(-gradientRatio, 1.0f);
        // set animation duration
        animator.setDuration(300);
        animator.setInterpolator(interpolator);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Does nothing before the first startAnimation, because animator is null until then.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        // Marking the state as moving blocks a second startAnimation and makes draw() render the
        // original bitmap.
        animationState = 101;

        // Resets progress to the animator's start value, so progress already reads the first
        // frame's value before any update arrives.
        progress = -gradientRatio;

        if (callback != null) {
            callback.onAnimationStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // set state into static
        animationState = 102;
        // notify the callback
        if (callback != null) {
            callback.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only the state is reset here. ValueAnimator's cancel also reports an end, which reaches
        // the callback through onAnimationEnd.
        animationState = 102;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // Without a view size the rectangles cannot be computed, so the animation is stopped.
        if (viewRect == null) {
            cancelAnimation();
            return;
        }

        // the startOffsetX and startOffsetY will only have one that has a non zero value.
        float startOffsetX = 0.0f;
        float startOffsetY = 0.0f;

        // This is the same crop rule as in onSizeChanged, written as total offsets: startOffsetX
        // is split between both sides and startOffsetY is taken from the top. At progress 1 the
        // rects therefore match the static crop.
        float requestWidth = viewRect.width() * 1.f / bitmap.getWidth();
        float requestHeight = viewRect.height() * 1.f / bitmap.getHeight();

        if (requestHeight > requestWidth) {
            if (requestHeight != 1.f) {
                float requestViewWidth = requestHeight * bitmap.getWidth();
                if (requestViewWidth > viewRect.width()) { // need translate
                    float extraPercent = (requestViewWidth - viewRect.width()) / requestViewWidth;
                    startOffsetX = bitmap.getWidth() * extraPercent;
                }
            }
        } else {
            if (requestWidth != 1.f) {
                float requestViewHeight = requestWidth * bitmap.getHeight();
                if (requestViewHeight > viewRect.height()) { // need translate the src rect
                    float extraPercent = (requestViewHeight - viewRect.height()) / requestViewHeight;
                    startOffsetY = extraPercent * bitmap.getHeight();
                }
            }
        }

        //get the animation value
        this.progress = (float) animation.getAnimatedValue();

        // Forward: the main bitmap fills the strip from (1 - progress) of the width to the right
        // edge, and its source slice comes from the matching part of the cropped bitmap. Example:
        // a view and bitmap both 1000 wide, with no crop, at progress 0.25 give source and
        // destination both spanning 750 to 1000.
        if (forward) { // forward, hide start -> show end, scroll from end to start
            srcRect.left = (int) (startOffsetX / 2 + (1.0f - progress) * (bitmap.getWidth() - startOffsetX));
            srcRect.left = (int) clamp(srcRect.left, startOffsetX / 2, bitmap.getWidth() - startOffsetX / 2);
            srcRect.right = (int) (bitmap.getWidth() - startOffsetX / 2);
        } else { // backward, show start -> hide end, scroll from start to end
            // Backward: the main bitmap's strip grows from the left edge to progress of the width.
            srcRect.left = (int) (startOffsetX / 2);
            srcRect.right = (int) (startOffsetX / 2 + progress * (bitmap.getWidth() - startOffsetX));
            srcRect.right = (int) clamp(srcRect.right, startOffsetX / 2, bitmap.getWidth() - startOffsetX / 2);
        }
        srcRect.top = (int) (startOffsetY);
        srcRect.bottom = bitmap.getHeight();

        if (forward) {
            dstRect.left = (1.0f - progress) * viewRect.width();
            dstRect.left = clamp(dstRect.left, viewRect.left, viewRect.right);
            dstRect.right = viewRect.right;
        } else {
            dstRect.left = viewRect.left;
            dstRect.right = viewRect.left + progress * (viewRect.right - viewRect.left);
            dstRect.right = clamp(dstRect.right, viewRect.left, viewRect.right);
        }
        dstRect.top = viewRect.top;
        dstRect.bottom = viewRect.bottom;

        // The original fills the complementary strip, so both bitmaps meet at the same x on each
        // frame; in the example above the original covers 0 to 750. The crop offsets come from
        // bitmap's size and are applied to originalBitmap unchanged.
        if (originalBitmap != null) {
            // original bitmap 与real bitmap的运动状态正好相反
            if (forward) {
                originalSrcRect.left = (int) (startOffsetX / 2);
                originalSrcRect.right = (int) (startOffsetX / 2 + (1.0f - progress) * (originalBitmap.getWidth() - startOffsetX));
                originalSrcRect.right = (int) clamp(
                        originalSrcRect.right,
                        startOffsetX / 2,
                        originalBitmap.getWidth() - startOffsetX / 2);
            } else {
                originalSrcRect.left = (int) (startOffsetX / 2 + progress * (originalBitmap.getWidth() - startOffsetX));
                originalSrcRect.left = (int) clamp(
                        originalSrcRect.left,
                        startOffsetX / 2,
                        originalBitmap.getWidth() - startOffsetX / 2);
                originalSrcRect.right = (int) (originalBitmap.getWidth() - startOffsetX / 2);
            }
            // The original's top crop copies the main bitmap's.
            originalSrcRect.top = srcRect.top;
            originalSrcRect.bottom = originalBitmap.getHeight();

            if (forward) {
                originalDstRect.left = viewRect.left;
                originalDstRect.right = viewRect.left + (1.0f - progress) * (viewRect.right - viewRect.left);
                originalDstRect.right = clamp(originalDstRect.right, viewRect.left, viewRect.right);
            } else {
                originalDstRect.left = viewRect.left + progress * (viewRect.right - viewRect.left);
                originalDstRect.left = clamp(originalDstRect.left, viewRect.left, viewRect.right);
                originalDstRect.right = viewRect.right;
            }
            originalDstRect.top = viewRect.top;
            originalDstRect.bottom = viewRect.bottom;
        }

        /**
         * 导航条的梯度色背景
         */
        highlightSrcRect.left = (int) (progress * bitmap.getWidth());
        // The highlight band covers the fraction from progress to progress + gradientRatio of the
        // bitmap, and of the view below. With gradientRatio 0 its left and right edges coincide,
        // so the band is empty.
        highlightSrcRect.left = (int) clamp(highlightSrcRect.left, 0, bitmap.getWidth());
        highlightSrcRect.top = 0;
        highlightSrcRect.right = (int) ((progress + gradientRatio) * bitmap.getWidth());
        highlightSrcRect.right = (int) clamp(highlightSrcRect.right, 0, bitmap.getWidth());
        highlightSrcRect.bottom = (int) bitmap.getHeight();

        highlightDstRect.left = viewRect.left + progress * (viewRect.right - viewRect.left);
        highlightDstRect.left = clamp(highlightDstRect.left, viewRect.left, viewRect.right);
        highlightDstRect.top = viewRect.top;
        highlightDstRect.right = viewRect.left + (progress + gradientRatio) * (viewRect.right - viewRect.left);
        highlightDstRect.right = clamp(highlightDstRect.right, viewRect.left, viewRect.right);
        highlightDstRect.bottom = viewRect.bottom;

        // Invalidating the container triggers a redraw, so draw() reads the rects just written.
        getContainer().invalidate();
    }
}

/*
 * Draws a horizontal seek bar as a custom Android View: a base track, a thicker track filled up to
 * the thumb, a round thumb and an optional suggestion dot. The constructor reads styled
 * attributes, and applyConfig normalises the range and builds section boundaries. onMeasure turns
 * those boundaries into pixel positions, and onDraw renders everything from thumbX. Touch events
 * move thumbX, convert it back to progress through updateProgressFromPosition and notify
 * OnProgressChangedListener; on release the thumb can animate to a section boundary. A Handler
 * redraws every 32 ms while a drag is active, and two animators grow and shrink the thumb radius.
 */
package com.renvozo.oxygen.framework.common.widget.bubbleseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.widget.SimpleAnimatorListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * Progress is a float between minValue and maxValue, and thumbX is the thumb centre in pixels.
 * onDraw derives thumbX from progress when not dragging, and updateProgressFromPosition derives
 * progress from thumbX while dragging or settling.
 */
public class BaseBubbleSeekBar extends View {

    /**
     * The listener to listen the changing of progress
     */
    public interface OnProgressChangedListener {
        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter
         * to distinguish user-initiated changes from those that occurred programmatically.
         *
         * @param progress  The current progress level. This will be in the range min..max.
         * @param progressFloat The current progress level, rounded to one decimal.
         * @param fromUser  True if the progress change was initiated by the user.
         */
        void onProgressChanged(boolean fromUser,int progress, float progressFloat);

        void onProgressDisableTouch();

        /**
         * Notification of the final progress after the touch ends or the progress is set.
         *
         * @param progress  The current progress level.
         * @param progressFloat The current progress level.
         */
        void getProgressOnFinally(int progress, float progressFloat);

        /**
         * Called on every ACTION_UP and ACTION_CANCEL with the progress at that moment; if a
         * settle animation has just started, this is the value before the animation moves it.
         */
        void getProgressOnActionUp(int progress, float progressFloat);

        /**
         * Called on every ACTION_DOWN, whether or not the touch hit the thumb or the track.
         */
        void getProgressOnActionDown(int progress);
    }

    /**
     * May be null; every call site in this class checks for null before calling it.
     */
    public OnProgressChangedListener progressListener;

    /**
     * Shared by the track, second track, thumb and suggestion dot; each draw step sets its own
     * colour, stroke width or shader first, so the order of the draw calls decides what each one
     * inherits.
     */
    public Paint paint;
    public Paint markPaint;
    public Paint bitmapPaint;

    public float minValue;
    public float maxValue;
    /**
     * applyConfig clamps this into minValue..maxValue, but setProgress stores its argument as
     * given.
     */
    public float progress;

    private int viewWidth, viewHeight;
    /**
     * Pixel geometry computed in onMeasure; these are zero until the first measure, which is why
     * setGradient defers building its shader.
     */
    public float trackStart, trackEnd, trackWidth, trackTopY, bottomY;
    private LinearGradient gradient;
    private int[] gradientColors;
    private float[] gradientPositions;

    /**
     * Always positive after applyConfig (equal bounds become 0..100 and reversed bounds are
     * swapped); it is the divisor when converting between pixels and progress.
     */
    public float range;
    /**
     * When false, ACTION_MOVE reports only changes in the rounded int progress; applyConfig turns
     * it on when a section is narrower than one unit.
     */
    public boolean floatType;
    public int trackSize;
    public int secondTrackSize;
    public int thumbRadius;
    /**
     * The radius actually drawn and used for track hit testing; the animators move it between
     * thumbRadiusNormal and thumbRadiusExpanded.
     */
    public int thumbRadiusOnDragging;
    public int thumbRadiusNormal;
    /**
     * Also fixes the view height and insets both track ends, so the largest thumb always fits
     * inside the view.
     */
    public int thumbRadiusExpanded;
    protected int trackLeftMargin;
    protected int trackRightMargin;


    public int sectionCount;             // the default section count is 10
    /**
     * Comma-separated fractions of the range, read only when sectionCount is zero or less; for
     * example "0.25,0.5" with range 100 gives section boundaries 0, 25, 50, 100.
     */
    public String sectionDict;
    /**
     * Boundary offsets from minValue: the first is 0, the last is the range, and there are
     * sectionCount + 1 entries. sectionPositions holds the same boundaries in pixels from
     * trackStart, filled in by onMeasure.
     */
    public float[] sectionValues;
    public float[] sectionPositions;
    public Bitmap sectionBitmap;
    public int trackColor;
    public boolean showSecondTrack = true;
    public int secondTrackColor;
    public int thumbColor;
    public boolean seekBySection;
    public boolean showSectionBegin;
    public boolean showSectionMark;
    public boolean autoAdjustSectionMark;
    public boolean showProgressInFloat;
    /**
     * Snapped value used by getSectionAdjustedValue when seeking by section; it moves by at most
     * one section per call.
     */
    public float sectionValue;
    public float thumbX;
    private String logTag = BaseBubbleSeekBar.class.getName();
    /**
     * Alpha on a 0..255 scale applied to markPaint.
     */
    public int markAlpha = 76;
    public float markStrokeWidth = com.renvozo.library.util.device.DeviceUtil.dip2fpx(0.5f);

    protected boolean enabledFlag = true;

    // 梯度色标志.
    private boolean gradientApplied = false;

    public Path path;
    public RectF rect;

    public boolean dragging;
    public boolean sectionSeeking;

    // 梯度色请求, 延迟到 trackWidth 计算后
    private boolean gradientPending = false;

    public long animDuration;    // 拖动 thumb 的动画时长，该时长包括自动滑向 section 的动画时长
    public boolean touchToSeek;  // 触摸滑动
    protected boolean thumbTapAnimate = true;
    private ValueAnimator expandAnimator = ValueAnimator.ofFloat(0, 1);
    private ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0);
    protected int sectionIndex;

    /**
     * The refresh tick compares getProgress against this value and redraws only when they differ.
     */
    private int lastProgress = -1000;
    private Handler refreshHandler = new RefreshHandler(this);

    /**
     * Distance from the finger to thumbX at ACTION_DOWN, added back during ACTION_MOVE. When a
     * drag starts, thumbX was just set to the finger x, so this is zero unless clamping moved it;
     * a touch 3 px left of trackStart gives an offset of 3.
     */
    float touchOffset;

    /**
     * Holds the view through a weak reference, so a queued tick does not keep a detached view
     * reachable; once the view is collected, ticks are dropped and the loop ends.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<BaseBubbleSeekBar> barRef;

        private RefreshHandler(BaseBubbleSeekBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BaseBubbleSeekBar bar = barRef.get();
            if (bar == null) {
                return;
            }
            // Message 0 is the redraw tick, and it reposts itself every 32 ms, so the loop runs
            // until stopRefresh removes it. Any other message goes to normal dispatch.
            if (msg.what == 0) {
                if (bar.lastProgress != bar.getProgress()) {
                    bar.invalidate();
                    bar.lastProgress = bar.getProgress();
                }
                sendEmptyMessageDelayed(0, 32);
            } else {
                super.dispatchMessage(msg);
            }
        }
    }

    /**
     * Removing pending ticks first keeps repeated touch-downs from stacking several loops.
     */
    private void startRefresh() {
        invalidate();
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 32);
    }

    private void stopRefresh() {
        invalidate();
        refreshHandler.removeMessages(0);
    }

    public BaseBubbleSeekBar(Context context) {
        this(context, null);
    }

    public BaseBubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters. init runs before any attribute is read, parseAttributes gets the
     * TypedArray before it is recycled, and applyConfig runs only after every field has its
     * attribute or default value.
     */
    public BaseBubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseBubbleSeekBar, defStyleAttr, 0);
        minValue = ta.getFloat(R.styleable.BaseBubbleSeekBar_bsb_min, 0.0f);
        maxValue = ta.getFloat(R.styleable.BaseBubbleSeekBar_bsb_max, 100.0f);
        // This is half the width of the range, not offset by minValue; min 20 and max 100 give 40.
        suggestValue = (int) ((maxValue - minValue) / 2);
        thumbTapAnimate = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_thumb_tap_animator, true);
        progress = ta.getFloat(R.styleable.BaseBubbleSeekBar_bsb_progress, minValue);
        trackLeftMargin = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_track_left_margin, 0);
        trackRightMargin = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_track_right_margin, 0);
        floatType = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_is_float_type, false);

        trackSize = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_track_size, DeviceUtil.dp2px(2));
        // Default sizes build on each other: the track is 2 dp, the second track is the track plus
        // 1 dp, the thumb radius is the second track plus 2 dp, and the dragging radius is twice
        // the second track.
        secondTrackSize = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_second_track_size, trackSize + DeviceUtil.dp2px(1));
        thumbRadius = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_thumb_radius, secondTrackSize + DeviceUtil.dp2px(2));
        thumbRadiusOnDragging = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_thumb_radius_on_dragging,  secondTrackSize * 2);
        thumbRadiusNormal  = thumbRadiusOnDragging;
        // With tap animation enabled, the expanded radius is 1.3 times the base, truncated: 12
        // becomes 15 (from 15.6). Otherwise both are equal and the expand and shrink animators
        // change nothing.
        thumbRadiusExpanded = thumbTapAnimate?(int) (thumbRadiusOnDragging * 1.3):thumbRadiusOnDragging;

        sectionCount = ta.getInteger(R.styleable.BaseBubbleSeekBar_bsb_section_count, 10);
        sectionDict = ta.getString(R.styleable.BaseBubbleSeekBar_bsb_section_array);
        showSectionBegin = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_show_section_begin_and, true);
        trackColor = ta.getColor(R.styleable.BaseBubbleSeekBar_bsb_track_color,
                ContextCompat.getColor(context, R.color.color_1));
        secondTrackColor = ta.getColor(R.styleable.BaseBubbleSeekBar_bsb_second_track_color,
                ContextCompat.getColor(context, R.color.colorAccent));
        thumbColor = ta.getColor(R.styleable.BaseBubbleSeekBar_bsb_thumb_color, secondTrackColor);
        seekBySection = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_seek_by_section, false);
        showSectionMark = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_show_section_mark, false);
        autoAdjustSectionMark = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_auto_adjust_section_mark, false);
        showProgressInFloat = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_show_progress_in_float, false);

        int t = ta.getInteger(R.styleable.BaseBubbleSeekBar_bsb_anim_duration, -1);
        // A missing or negative duration becomes 200 ms, while an explicit 0 stays 0.
        animDuration = t < 0 ? 200 : t;

        touchToSeek = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_touch_to_seek, false);

        sectionIndex = 0;
        // Subclass hook for reading extra attributes; it must run before the TypedArray is
        // recycled.
        parseAttributes(ta);
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)); // 字体样式

        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeWidth(markStrokeWidth);
        markPaint.setColor(Color.BLACK);
        markPaint.setAlpha(markAlpha);
        markPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 字体样式

        path = new Path();
        rect = new RectF();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStrokeWidth(trackSize);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // With DST_IN, drawing through this paint keeps the pixels already on the canvas only
        // where the drawn source is opaque, scaled by its alpha.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Normalises min, max, progress, sizes and sections now that all attributes are loaded.
        applyConfig();
        expandAnimator.setDuration(100);
        expandAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                onExpandStart();
                invalidate();
            }
        });
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                // expandThumb reports whether the radius actually grew, so frames that truncate to
                // the same int radius skip the redraw.
                if (expandThumb(v)) {
                    invalidate();
                }
            }
        });
        shrinkAnimator.setDuration(100);
        // ValueAnimator also fires onAnimationEnd after cancel(), so startExpand cancelling a
        // running shrink triggers onShrinkEnd as well.
        shrinkAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                onShrinkEnd();
                invalidate();
            }
        });
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                if (shrinkThumb(v)) {
                    invalidate();
                }
            }
        });
    }

    /**
     * Called when the thumb expand animation starts.
     */
    public void onExpandStart() {
    }

    /**
     * Called when the thumb shrink animation ends.
     */
    public void onShrinkEnd() {
    }

    /**
     * Linear interpolation from the normal to the expanded radius that only ever grows the drawn
     * radius. With normal 12, expanded 15 and percent 0.5, the result is 13.5, truncated to 13,
     * and it is applied only if it exceeds the current radius.
     */
    public boolean expandThumb(float percent) {
        int radius = (int)(thumbRadiusNormal + (thumbRadiusExpanded - thumbRadiusNormal) * percent);
        if (radius > thumbRadiusOnDragging) {
            thumbRadiusOnDragging = radius;
            return true;
        }
        return false;
    }

    /**
     * Mirror of expandThumb for the 1-to-0 animator: it applies the interpolated radius only when
     * that radius is smaller than the current one.
     */
    public boolean shrinkThumb(float percent) {
        int radius = (int)(thumbRadiusNormal + (thumbRadiusExpanded - thumbRadiusNormal) * percent);
        if (radius < thumbRadiusOnDragging) {
            thumbRadiusOnDragging = radius;
            return true;
        }
        return false;
    }

    /**
     * Subclass hook that runs first in the constructor, before any attribute is read, so fields
     * still hold their declared defaults.
     */
    public void init() {
    }

    /**
     * The view height is twice the expanded radius; padding is not added. An expanded radius of 15
     * gives a height of 30.
     */
    public int getBaseHeight() {
        return thumbRadiusExpanded * 2;
    }

    public float getTrackLeft() {
        return getPaddingLeft() + thumbRadiusExpanded;
    }

    public float getTrackRight() {
        return getMeasuredWidth() - getPaddingRight() - thumbRadiusExpanded;
    }

    /**
     * With bottomY set to the measured height, this puts the track at the vertical centre of the
     * view.
     */
    public float getBaseYline() {
        return bottomY - thumbRadiusExpanded;
    }

    /**
     * In gradient mode, a shader that is still pending is rebuilt first. The shader is cleared
     * afterwards because the same paint goes on to draw the second track and the thumb.
     */
    public void drawTrack(Canvas canvas, float baseY) {
        if (gradientApplied) {
            applyPendingGradient();
            paint.setShader(gradient);
        } else {
            paint.setColor(trackColor);
        }
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(trackStart, baseY, trackEnd, baseY, paint);
        paint.setShader(null);
    }

    /**
     * Rounds the value; when seeking by section, the section value moves by whole sections instead.
     */
    public int getSectionAdjustedValue(float ideal) {
        // Calling this changes sectionValue, so each getProgress call can move the snapped value
        // by one section. Here the section width is that of the section holding progress. With
        // width 10 and sectionValue 20, an ideal of 26 (at least 25) moves it to 30, and an ideal
        // of 14 (below 15) moves it to 10.
        if (seekBySection && sectionSeeking) {
            float val = getCurrentSectionValue();
            float delta = val / 2;
            if (ideal >= sectionValue) {
                if (ideal >= sectionValue + delta) {
                    sectionValue += val;
                }
            } else {
                if (!(ideal >= sectionValue - delta)) {
                    sectionValue -= val;
                }
            }
            return Math.round(sectionValue);
        } else {
            return Math.round(ideal);
        }
    }

    /**
     * When set, onDraw places a small dot above the track at suggestValue.
     */
    private boolean showSuggest;
    private int suggestValue;

    private boolean isTouchOnThumb(MotionEvent event) {
        if (!isEnabled()) return false;
        boolean rst = false;
        // The thumb centre is computed from progress rather than thumbX, and the hit test compares
        // squared distances so no square root is needed.
        float sx  = trackStart + trackWidth / range * (progress - minValue);
        float sy = getBaseYline();
        // The hit radius is trackStart plus 8 dp, so it depends on the left padding and the
        // expanded thumb radius.
        float rp = trackStart + DeviceUtil.dp2px(8);
        float f1 = (event.getX() - sx) * (event.getX() - sx);
        float f2 = (event.getY() - sy) * (event.getY() - sy);
        if (f1 + f2 <= rp * rp) {
            rst = true;
        }
        return rst;
    }

    private boolean isTouchOnTrack(MotionEvent event) {
        if (!isEnabled()) return false;
        boolean rst = false;
        float sy = getBaseYline();
        // The vertical band is the current thumb radius above and below the baseline, and the
        // horizontal span is the whole padded content width, which is wider than the track.
        if (event.getY() >= sy - thumbRadiusOnDragging && event.getY() <= sy + thumbRadiusOnDragging) {
            if (event.getX() >= getPaddingLeft() && event.getX() <= getMeasuredWidth() - getPaddingRight()) {
                rst = true;
            }
        }
        return rst;
    }

    // Width of the section that contains the current progress.
    private float getCurrentSectionValue () {
        // Finds the first boundary above progress and returns the width of the section that ends
        // there. With boundaries 0, 10, 30, 100, min 0 and progress 15, the loop stops at 30 and
        // returns 20; progress of 30 or more returns the last width, 70. At least two boundaries
        // are needed.
        int i = 0;
        for (; i < sectionValues.length - 1; i++) {
            if (minValue + sectionValues[i] > progress) {
                break;
            }
        }
        if (i == 0) {
            return sectionValues[1] - sectionValues[0];
        } else {
            return sectionValues[i] - sectionValues[i - 1];
        }
    }

    public void drawSectionBitmap(Canvas canvas, float baseY) {
        if (showSectionMark && !com.renvozo.library.util.bitmap.BitmapUtils.isAvailable(sectionBitmap)) {
            return;
        }
        // The bitmap is drawn unscaled at the view's top-left corner, and baseY is not used.
        canvas.drawBitmap(sectionBitmap,  0, 0, null);
    }

    /**
     * Subclass hook called last in onDraw, so whatever it draws sits on top of the thumb.
     */
    public void drawExtras(Canvas canvas) {
    }

    /**
     * Show or hide the second track of the BubbleSeekBar
     */
    public void setShowSecondTrack(boolean second) {
        // Redraws only when the value actually changes.
        if (second != showSecondTrack) {
            showSecondTrack = second;
            postInvalidate();
        }
    }


    /**
     * Set or clear the gradient of the track of the BubbleSeekBar
     */
    public void setGradient(boolean percent, int[] colors, float[] positions) {
        // Before the first measure trackWidth is 0, so the colours are kept and the shader is
        // built later by applyPendingGradient. That path returns without invalidating. The
        // gradient runs from trackStart to trackEnd, and CLAMP repeats the edge colours beyond it.
        if (!percent) {
            // Clearing leaves the stored colours and shader in place; drawTrack simply switches
            // back to trackColor.
            gradientApplied = false;
        } else {
            gradientApplied = true;
            gradientColors = colors;
            gradientPositions = positions;
            if (trackWidth > 0) {
                gradient = new LinearGradient(trackStart, 0, trackEnd, 0, colors, positions, Shader.TileMode.CLAMP);
            } else {
                // 等 trackWidth 计算后再设置
                gradientPending = true;
                return;
            }
        }
        postInvalidate();
    }

    /**
     * Drawn after the base track and with a thicker stroke, so the filled part from trackStart to
     * thumbX covers it.
     */
    public void drawSecondTrack(Canvas canvas, float baseY) {
        if (showSecondTrack) {
            paint.setColor(secondTrackColor);
            paint.setStrokeWidth(secondTrackSize);
            canvas.drawLine(trackStart, baseY, thumbX, baseY, paint);
        }
    }

    /**
     * Applies the gradient after trackWidth was calculated.
     */
    private void applyPendingGradient() {
        // Runs from drawTrack on every gradient frame. onMeasure marks the gradient pending after
        // each measure, so the shader is rebuilt against the new track ends; setGradient then
        // posts another redraw.
        if (gradientPending && trackWidth > 0) {
            setGradient(true, gradientColors, gradientPositions);
            gradientPending = false;
        }
    }

    /**
     * Returns the progress rounded to an int, adjusted by section when seeking by section.
     */
    public int getProgress() {
        // This goes through getSectionAdjustedValue, so it can advance sectionValue when seeking
        // by section.
        return getSectionAdjustedValue(progress);
    }

    /**
     * Format original float to 0.0 float.
     *
     * @return like 1.0 or 2.0 or 3.0
     */
    public float getProgressFloat() {
        return roundToOneDecimal(progress);
    }

    protected String formatValue(float value) {
        return String.valueOf(roundToOneDecimal(value));
    }

    /**
     * Rounds half up to one decimal through BigDecimal; 7.25 becomes 7.3 and 7.24 becomes 7.2.
     */
    protected float roundToOneDecimal(float value) {
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Subclass hook that receives the constructor's TypedArray before it is recycled.
     */
    public void parseAttributes(TypedArray ta) {
    }

    /**
     * Normalises state in a fixed order. Equal bounds become 0..100, reversed bounds are swapped
     * (100 and 0 become 0 and 100), progress is clamped, and the second track and thumb radii are
     * pushed above the track sizes. Sections are built next, then range, with the float and
     * section-seeking flags derived last.
     */
    protected void applyConfig() {
        if (minValue == maxValue) {
            minValue = 0;
            maxValue = 100;
        }

        if (minValue > maxValue) {
            float temp = maxValue;
            maxValue = minValue;
            minValue = temp;
        }

        if (progress < minValue) {
            progress = minValue;
        }

        if (progress > maxValue) {
            progress = maxValue;
        }

        if (secondTrackSize < trackSize) {
            secondTrackSize = trackSize + DeviceUtil.dp2px(2);
        }

        if (thumbRadius <= secondTrackSize) {
            thumbRadius = secondTrackSize + DeviceUtil.dp2px(2);
        }

        if ( thumbRadiusExpanded<= secondTrackSize) {
            thumbRadiusExpanded = secondTrackSize * 2;
        }

        // Set only when sectionDict parses fully; otherwise equal sections are built below,
        // overwriting any half-built array.
        boolean attrArray = false;
        if (sectionCount <= 0) {
            if (!TextUtils.isEmpty(sectionDict)) {
                try {
                    // Each fraction is scaled by the range, and 0 and the range are added at the
                    // ends. "0.3,0.6" with range 50 gives 0, 15, 30, 50 and sectionCount 3. A
                    // parse failure falls back to 10 equal sections.
                    String[] parts = sectionDict.split(",");
                    sectionValues = new float[parts.length + 2];
                    sectionValues[0] = 0;
                    sectionValues[sectionValues.length - 1] = maxValue - minValue;
                    for (int i = 1; i <= parts.length; i ++) {
                        sectionValues[i] = Float.valueOf(parts[i - 1]) * (maxValue - minValue);
                    }
                    sectionCount = parts.length + 1;
                    attrArray = true;
                    sectionPositions = new float[sectionValues.length];
                } catch (Exception e) {
                    sectionCount = 10;
                    Log.w(logTag, e);
                }
            } else {
                sectionCount = 10;
            }
        }

        if (!attrArray) {
            // Equal boundaries; range 100 with 4 sections gives 0, 25, 50, 75, 100.
            sectionValues = new float[sectionCount + 1];
            sectionValues[0] = 0;
            sectionValues[sectionValues.length - 1] = maxValue - minValue;
            for (int i = 1; i <= sectionCount; i ++) {
                sectionValues[i] = (maxValue - minValue) / sectionCount * i;
            }
            sectionPositions = new float[sectionValues.length];
        }

        range = maxValue - minValue;

        // Sections narrower than one unit force float mode; range 5 with 10 sections gives 0.5.
        if (range / sectionCount < 1) {
            floatType = true;
        }

        if (floatType) {
            showProgressInFloat = true;
        }

        if (autoAdjustSectionMark && !showSectionMark) {
            autoAdjustSectionMark = false;
        }

        // Seeking by section turns on section marks and auto-settling, and turns off touchToSeek,
        // so only a press on the thumb starts a drag.
        if (seekBySection) {
            sectionValue = minValue;
            // If progress is not at minValue, the snapped value starts at the first boundary
            // offset.
            if (progress != minValue) {
                sectionValue = sectionValues[1];
            }
            showSectionMark = true;
            autoAdjustSectionMark = true;
            touchToSeek = false;
        }

    }

    /**
     * The width comes from the measure spec and the height is always getBaseHeight. The track
     * geometry and section pixel positions are recomputed on every measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getBaseHeight();
        int measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(measuredWidth, height);
        trackStart = getTrackLeft();
        trackEnd = getTrackRight();
        trackTopY = getPaddingTop() + thumbRadiusExpanded;
        bottomY = height;
        trackWidth = trackEnd - trackStart;
        // Forces drawTrack to rebuild the gradient shader for the new trackStart and trackEnd.
        gradientPending = gradientApplied;

        sectionPositions[0] = 0;
        sectionPositions[sectionPositions.length - 1] = trackWidth;
        for (int i = 1; i < sectionPositions.length; i ++) {
            // A boundary at fraction f of the range maps to f times trackWidth; with a 300 px
            // track, boundary 25 of 100 sits at 75 px.
            sectionPositions[i] = trackWidth * (sectionValues[i]  / (maxValue - minValue));
        }
        Debug.w("BaseSeekBar left=" + trackStart + " mRight=" + trackEnd);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads the keys written by onSaveInstanceState, and the two must stay in sync. Any other
        // state type goes straight to View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progress = bundle.getFloat("progress");
            Parcelable superState = bundle.getParcelable("save_instance");
            super.onRestoreInstanceState(superState);
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps View's own state alongside progress, so that state is still restored.
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        bundle.putFloat("progress", progress);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The re-layout is posted rather than run inline because layout is in progress during this
        // callback. The stored size lets drawSectionMarks skip drawing before a size is known.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Draw order is: section mark line, then the bitmap or plain track, then thumbX from progress
     * unless dragging, then the second track, the thumb, the suggestion dot and the extras.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSectionMarks(canvas);
        float left = trackStart;
        float right = trackEnd;
        float baseY = getBaseYline();
        if (showSectionMark) {
            drawSectionBitmap(canvas, baseY);
        } else {
            drawTrack(canvas, baseY);
        }
        if (!dragging) {
            // This is the inverse of updateProgressFromPosition; a 300 px track, range 100,
            // progress 25, min 0 and left 20 give thumbX 95.
            thumbX = trackWidth / range * (progress - minValue)  + left;
        }
        // 画滑过的轨道
        drawSecondTrack(canvas, baseY);

        // 画滑块
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbX, baseY, thumbRadiusOnDragging, paint);


        if (showSuggest) {
            // suggestValue is treated as an absolute value within min..max. The dot is 2 dp in
            // radius, sits 5 dp above the baseline and keeps the thumb colour still set on paint.
            float f = (suggestValue - minValue) / (maxValue - minValue);
            int x = (int) (trackStart + f * (trackEnd - trackStart));
            canvas.drawCircle(x, baseY - com.renvozo.library.util.device.DeviceUtil.dip2px(5f), com.renvozo.library.util.device.DeviceUtil.dip2px(2f), paint);
        }
        drawExtras(canvas);
    }

    /**
     * Finds the section whose start sx is at or left of thumbX and within one section width of it.
     * The thumb snaps back to sx if it is at most half a section past it, otherwise forward to the
     * next boundary. With positions 0, 100, 200 and trackStart 10, thumbX 160 snaps to 110 and
     * thumbX 170 snaps to 210.
     */
    private void settleToSection() {
        int i = 0;
        float half = 0;
        float sx = 0;
        for (; i <= sectionCount; i ++) {
            sx = sectionPositions[i] + trackStart;
            if (i == sectionCount) {
                half = (sectionPositions[sectionCount] - sectionPositions[sectionCount - 1]);
            } else {
                half = (sectionPositions[i + 1] - sectionPositions[i]);
            }
            if (sx <= thumbX && thumbX - sx <= half) {
                break;
            }
        }
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP; when the rounded thumbX already equals sx,
        // progress is updated without an animation.
        float diff = BigDecimal.valueOf(thumbX).setScale(1, 4).floatValue();
        boolean ss = diff == sx;
        if (!ss) {
            ValueAnimator settleAnimator;
            if (thumbX - sx <= half / 2) {
                settleAnimator = ValueAnimator.ofFloat(thumbX, sx);
            } else {
                settleAnimator = ValueAnimator.ofFloat(thumbX, sectionPositions[i + 1] + trackStart);
            }
            settleAnimator.setInterpolator(new LinearInterpolator());
            settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame moves thumbX, recomputes progress, schedules a redraw and reports
                    // the change with fromUser set to true.
                    thumbX = (float)valueAnimator.getAnimatedValue();
                    updateProgressFromPosition();
                    postInvalidateDelayed(32);
                    if (progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
            });
            settleAnimator.setDuration(animDuration);
            settleAnimator.start();
            // Clearing dragging straight away is consistent because each animation frame keeps
            // progress in step with thumbX, and onDraw derives thumbX from progress.
            dragging = false;
            progressSettled = true;
        } else {
            updateProgressFromPosition();
            dragging = false;
            progressSettled = true;
            invalidate();
        }
        // Reported immediately, so when an animation runs this is the value before the snap.
        if (progressListener != null){
            progressListener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
    }

    /**
     * Cleared just before settleToSection on a touchToSeek release, and set again inside it.
     */
    public boolean progressSettled = true;

    protected void updateProgressFromPosition() {
        // With trackStart 20, a 300 px track and range 100, thumbX 95 gives progress 25 plus
        // minValue.
        progress = (thumbX - trackStart) * range / trackWidth + minValue;
    }



    /**
     * Draws a plain track line under the section bitmap, but only when marks are shown and the
     * view has a non-zero size.
     */
    private void drawSectionMarks(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (!showSectionMark) {
            return;
        }
        float baseY = getBaseYline();
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackSize);
        canvas.drawLine(trackStart, baseY, trackEnd, baseY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The assignment both records and tests whether the press hit the thumb. With
                // seekBySection, the first thumb press turns on sectionSeeking, and nothing in
                // this class clears it.
                if (dragging = isTouchOnThumb(event)) {
                    startExpand();
                    if (seekBySection && !sectionSeeking) {
                        sectionSeeking = true;
                    }
                    startRefresh();
                } else if (touchToSeek && isTouchOnTrack(event)) {
                    startExpand();
                    dragging = true;
                    startRefresh();
                }
                if (dragging) {
                    // The thumb jumps to the finger, clamped to the track ends.
                    thumbX = event.getX();
                    if (thumbX < trackStart) {
                        thumbX = trackStart;
                    }
                    if (thumbX > trackEnd) {
                        thumbX = trackEnd;
                    }
                    updateProgressFromPosition();
                }
                touchOffset = thumbX - event.getX();
                if (progressListener != null) {
                    progressListener.getProgressOnActionDown(getProgress());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = event.getX() + touchOffset;
                    if (thumbX < trackStart) {
                        thumbX = trackStart;
                    }
                    if (thumbX > trackEnd) {
                        thumbX = trackEnd;
                    }

                    // This local is separate from the field of the same name that the refresh
                    // handler uses.
                    int lastProgress = 0;
                    boolean changed = true;
                    // In int mode, a move from 25.2 to 25.4 rounds to 25 both times and produces
                    // no callback.
                    if (!floatType) {
                        lastProgress = getProgress();
                        updateProgressFromPosition();
                        changed = lastProgress != getProgress();
                    } else {
                        updateProgressFromPosition();
                    }
                    if (changed && progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP deliberately falls through into the ACTION_CANCEL handling after
                // performClick.
                performClick();
            case MotionEvent.ACTION_CANCEL:
                startShrink();
                // With auto-adjust, the thumb settles even if no drag was active. Without it, a
                // callback is made only if a drag or touchToSeek was in effect.
                if (autoAdjustSectionMark) {
                    if (touchToSeek) {
                        progressSettled = false;
                    }
                    settleToSection();
                    stopRefresh();
                } else {
                    if (dragging || touchToSeek) {
                        dragging = false;
                        stopRefresh();
                        if (progressListener != null) {
                            progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                        }
                    }
                }
                if (progressListener != null) {
                    progressListener.getProgressOnActionUp(getProgress(), getProgressFloat());
                }
                break;
        }
        // Returning true keeps receiving the gesture while dragging or in touchToSeek mode; any
        // other press is left to View's default handling.
        return dragging || touchToSeek || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Cancels a running shrink first, so the two animators never both change the radius.
     */
    public void startExpand() {
        if (thumbTapAnimate) {
            shrinkAnimator.cancel();
            expandAnimator.start();
        }
    }

    public void startShrink() {
        if (thumbTapAnimate) {
            expandAnimator.cancel();
            shrinkAnimator.start();
        }
    }

    /**
     * Callback the min value
     */
    public float getMin() {
        return minValue;
    }

    /**
     * Callback the max value
     */
    public float getMax() {
        return maxValue;
    }

    /**
     * Callback the OnProgressChangedListener
     */
    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressListener;
    }

    /**
     * Change the listener to listen the seek progress
     */
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    /**
     * set the progress while seeking
     */
    public void setProgress(float progress) {
        // The value is not clamped. Both callbacks report fromUser as false, and getProgress here
        // can advance sectionValue.
        this.progress = progress;
        if (progressListener != null) {
            progressListener.onProgressChanged(false, getProgress(), getProgressFloat());
            progressListener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
        invalidate();
    }

    /**
     * A section count of zero makes applyConfig parse the new string, and applyConfig reruns every
     * normalisation step. sectionPositions is reallocated as zeros until the requested layout runs
     * onMeasure again, and the old bitmap is recycled and dropped.
     */
    public void setSectionDictStr(String str) {
        sectionDict = str;
        sectionCount = 0;
        applyConfig();
        com.renvozo.library.util.bitmap.BitmapUtils.recycle(sectionBitmap);
        sectionBitmap = null;
        requestLayout();
    }

    public void setShowSectionMark(boolean value) {
        // No redraw is requested; the change shows on the next draw.
        showSectionMark = value;
    }

    public void setShowSuggest(boolean value) {
        showSuggest = value;
        invalidate();
    }

    /**
     * Setting a value also turns the dot on, so a separate setShowSuggest call is not needed.
     */
    public void setSuggestValue(int v) {
        suggestValue = v;
        showSuggest = true;
        invalidate();
    }
}

/*
 * Draws a horizontal seek bar as a track, an optional gradient, a second track filled up to the
 * thumb, a circular thumb and an optional suggestion dot, and turns touches into a float value
 * between min and max. The constructor reads XML attributes, calls the init and readAttributes
 * hooks, then initSections fixes up the range and builds sectionValues. onMeasure turns those into
 * pixel geometry and sectionPositions. onDraw places the thumb from progressValue unless a drag is
 * in progress. onTouchEvent moves thumbX and writes progressValue back, runs a 32 ms redraw loop
 * while dragging, and on release may animate the thumb to a section boundary through settleThumb,
 * telling OnProgressChangedListener at each step.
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

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.R;
import com.renvozo.oxygen.framework.common.widget.SimpleAnimatorListener;

import java.math.BigDecimal;

public class BaseSeekBar extends View {

    private String logTag = BaseSeekBar.class.getName();

    /**
     * Shared drawing objects, created once in the constructor and reused on every frame; textPaint
     * also draws the track lines and the thumb, so its color, width and shader change between draw
     * calls.
     */
    public Path path;
    public Paint bitmapPaint;
    public Paint textPaint;
    public Paint markPaint;
    public RectF rect;
    /**
     * Alpha (0 to 255) and stroke width applied to markPaint in the constructor.
     */
    public int markAlpha = 76;
    public float markStrokeWidth = DeviceUtil.dpToPxFloat(.5f);
    protected boolean touchable = true;
    protected int offset;
    /**
     * Horizontal distance from the finger to the thumb centre, taken on ACTION_DOWN so the thumb
     * keeps its grab point while it moves.
     */
    float touchOffset;
    public float min;
    public float max;
    /**
     * Current value in the same units as min and max; valueRange is max minus min and is set in
     * initSections.
     */
    public float progressValue;
    public float valueRange;
    public boolean showSecondTrack = true;
    public boolean seekFinished = true;
    /**
     * Track geometry in pixels, derived in onMeasure; thumbX is the thumb centre, held between
     * trackLeft and trackRight while touching.
     */
    public float trackWidth;
    public float trackTop;
    public float trackBottom;
    public float trackLeft;
    public float trackRight;
    public float thumbX;
    /**
     * sectionValues holds boundaries as offsets from min (first 0, last max minus min);
     * sectionPositions holds the same boundaries as pixel offsets from trackLeft, rebuilt on each
     * measure.
     */
    public float[] sectionValues;
    public float[] sectionPositions;

    private boolean useGradient;
    /**
     * Set when a gradient must be rebuilt because the track had no width yet, or was measured
     * again after setGradient.
     */
    private boolean gradientPending;
    private int[] gradientColors;
    private float[] gradientPositions;
    private LinearGradient gradient;


    private int viewWidth;
    private int viewHeight;

    public int trackSize;
    public int secondTrackSize;
    /**
     * thumbRadiusMin and thumbRadiusMax bound the tap animation, and currentThumbRadius is the
     * radius drawn now, moved between them by growThumb and shrinkThumb.
     */
    public int thumbRadius;
    public int thumbRadiusMin;
    public int thumbRadiusMax;
    public int currentThumbRadius;

    public int sectionCount;
    public boolean showSectionBeginAndEnd;

    /**
     * While section seeking, holds the snapped value that toProgress reports; toProgress moves it
     * one section at a time.
     */
    public float sectionValue;

    public int trackColor;
    public int secondTrackColor;
    public int thumbColor;
    public boolean floatType;
    /**
     * 本次滑动是否拖动
     */
    public boolean dragging;
    /**
     * 开启分段拖动
     */
    public boolean seekBySection;
    /**
     * Becomes true on the first thumb press when seekBySection is on, which switches toProgress to
     * snapping.
     */
    public boolean sectionSeeking;
    /**
     * 显示分段标记（等间距）
     */
    public boolean showSectionMark;
    /**
     * 开启自动调整标记位置（标记向拖动位置靠拢），仅在showSectionMark开启时生效
     */
    public boolean autoAdjustSectionMark;
    /**
     * 显示拖动浮点参数（一位小数）
     */
    public boolean showProgressInFloat;
    /**
     * 分段滑动动画时长
     */
    public long animDuration;
    /**
     * 允许点击滑动
     */
    public boolean touchToSeek;
    /**
     * Read from attributes; the track ends shown here depend only on padding and thumbRadiusMax.
     */
    protected int trackLeftMargin;
    protected int trackRightMargin;
    public OnProgressChangedListener progressListener;
    protected boolean tapAnimEnabled = true;
    /**
     * thumb grow / shrink animators
     */
    private ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
    private ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
    /**
     * 滑动时刷新View
     */
    private int lastProgress = -1000;
    /**
     * Redraw loop for message 0: it invalidates only when the integer progress changed since the
     * last tick, then schedules itself again in 32 ms, so it runs until stopRefresh removes the
     * message.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                if (lastProgress != getProgress()) {
                    BaseSeekBar.this.invalidate();
                    lastProgress = getProgress();
                }
                progressHandler.sendEmptyMessageDelayed(0, 32);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };
    private int suggestValue;    //建议值
    private boolean showSuggest; //是否显示建议

    public BaseSeekBar(Context context) {
        this(context, null);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0.0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100.0f);
        // Half the range, not the midpoint: min 0 and max 100 give 50, but min 20 and max 100 give
        // 40.
        suggestValue = (int) ((max - min) / 2);
        tapAnimEnabled = a.getBoolean(R.styleable.BubbleSeekBar_bsb_thumb_tap_animator, true);
        progressValue = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        trackLeftMargin = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_left_margin, 0);
        trackRightMargin = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_right_margin, 0);
        floatType = a.getBoolean(R.styleable.BubbleSeekBar_bsb_is_float_type, false);
        trackSize = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_track_size, DeviceUtil.dpToPx(2));
        secondTrackSize = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_second_track_size, trackSize + DeviceUtil.dpToPx(1));
        thumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius, secondTrackSize + DeviceUtil.dpToPx(2));
        // The dragging radius becomes the resting radius, and with tap animation on the peak is
        // 1.3 times it, truncated: 20 gives 26.
        currentThumbRadius = a.getDimensionPixelSize(R.styleable.BubbleSeekBar_bsb_thumb_radius_on_dragging, secondTrackSize * 2);
        thumbRadiusMin = currentThumbRadius;
        if (tapAnimEnabled) {
            thumbRadiusMax = (int) (currentThumbRadius * 1.3);
        } else {
            thumbRadiusMax = currentThumbRadius;
        }
        sectionCount = a.getInteger(R.styleable.BubbleSeekBar_bsb_section_count, 10);
        sectionArray = a.getString(R.styleable.BubbleSeekBar_bsb_section_array);
        showSectionBeginAndEnd = a.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_begin_and, true);
        trackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_track_color, ContextCompat.getColor(context, R.color.color_1));
        secondTrackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_second_track_color, ContextCompat.getColor(context, R.color.colorAccent));
        thumbColor = a.getColor(R.styleable.BubbleSeekBar_bsb_thumb_color, secondTrackColor);
        seekBySection = a.getBoolean(R.styleable.BubbleSeekBar_bsb_seek_by_section, false);
        showSectionMark = a.getBoolean(R.styleable.BubbleSeekBar_bsb_show_section_mark, false);
        autoAdjustSectionMark = a.getBoolean(R.styleable.BubbleSeekBar_bsb_auto_adjust_section_mark, false);
        showProgressInFloat = a.getBoolean(R.styleable.BubbleSeekBar_bsb_show_progress_in_float, false);
        int duration = a.getInteger(R.styleable.BubbleSeekBar_bsb_anim_duration, -1);
        // A negative or missing duration falls back to 200 ms.
        animDuration = duration < 0 ? 200 : duration;
        touchToSeek = a.getBoolean(R.styleable.BubbleSeekBar_bsb_touch_to_seek, false);
        offset = 0;
        // Subclass hook, called before recycle so it can read more values from the same
        // TypedArray.
        readAttributes(a);
        a.recycle();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setTextAlign(Paint.Align.CENTER);

        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeCap(Paint.Cap.ROUND);

        markPaint.setStrokeWidth(markStrokeWidth);
        markPaint.setColor(Color.BLACK);
        markPaint.setAlpha(markAlpha);
        markPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        path = new Path();
        rect = new RectF();


        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStrokeWidth(trackSize);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // DST_IN keeps destination pixels only where this paint draws, using the source's alpha as
        // a mask.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Runs after all attributes are read, because it clamps progressValue and the sizes
        // against them.
        initSections();
        showAnimator.setDuration(100);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onShowStart();
                BaseSeekBar.this.invalidate();
            }
        });
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Redraw only when the radius actually grew, since the int cast can leave it
                // unchanged across several frames.
                if (growThumb(fraction)) {
                    BaseSeekBar.this.invalidate();
                }
            }
        });

        hideAnimator.setDuration(100);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onHideEnd();
                BaseSeekBar.this.invalidate();
            }
        });
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                if (shrinkThumb(fraction)) {
                    BaseSeekBar.this.invalidate();
                }
            }
        });
    }

    /**
     * Hooks for subclasses: init runs before attributes are read, readAttributes while the
     * TypedArray is still open, and drawOverlay last in onDraw, above the thumb.
     */
    public void init() {
    }

    public void readAttributes(TypedArray a) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    private boolean isTouchOnThumb(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Thumb centre computed from progressValue, the same mapping onDraw uses, so the hit test
        // works even before a drag has set thumbX.
        float cx = trackWidth / valueRange * (progressValue - min) + trackLeft;
        float cy = getBaseYline();
        return (event.getX() - cx) * (event.getX() - cx)
                + (event.getY() - cy) * (event.getY() - cy) <= (trackLeft + DeviceUtil.dpToPx(8))
                * (trackLeft + DeviceUtil.dpToPx(8));
    }


    /**
     * Draws the whole track in trackColor when section marks are on, and draws nothing before
     * onSizeChanged has given the view a non-zero size.
     */
    private void drawSectionMarks(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (!showSectionMark) {
            return;
        }
        float baseY = getBaseYline();
        textPaint.setColor(trackColor);
        textPaint.setStrokeWidth(trackSize);
        canvas.drawLine(trackLeft, baseY, trackRight, baseY, textPaint);
    }

    /**
     * Hit area is a horizontal band of currentThumbRadius above and below the baseline, spanning
     * the padded width rather than only trackLeft to trackRight.
     */
    private boolean isTouchInTrack(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float baseY = getBaseYline();
        return (event.getY() >= baseY - currentThumbRadius && event.getY() <= baseY + currentThumbRadius) &&
                (event.getX() >= getPaddingLeft() && event.getX() <= getMeasuredWidth() - getPaddingRight());
    }


    /**
     * Finds the first boundary above progressValue and returns the width of the section ending
     * there. With boundaries 0, 10, ... 100 and min 0: progress 25 stops at 30 and returns 10;
     * progress at max runs off the end and uses the last section; i is 0 only when progress is
     * below min, and then the first section is used.
     */
    private float getCurrentSectionValue() {
        // width of the section the current progress falls in
        int i = 0;
        for (; i < sectionValues.length; i++) {
            if (min + sectionValues[i] > progressValue) {
                break;
            }
        }
        if (i == sectionValues.length) {
            i--;
        }
        if (i == 0) {
            return sectionValues[1] - sectionValues[0];
        }
        return sectionValues[i] - sectionValues[i - 1];
    }

    /**
     * Filled part of the track, from trackLeft to the current thumbX, drawn over the base track
     * with a wider stroke.
     */
    public void drawSecondTrack(Canvas canvas, float baseY) {
        if (!showSecondTrack) {
            return;
        }
        textPaint.setColor(secondTrackColor);
        textPaint.setStrokeWidth(secondTrackSize);
        canvas.drawLine(trackLeft, baseY, thumbX, baseY, textPaint);
    }

    private String getMaxText() {
        // Integer mode truncates rather than rounds, so 99.7 shows as "99".
        return floatType ? formatValue(max) : String.valueOf((int) max);
    }

    private String getMinText() {
        return floatType ? formatValue(min) : String.valueOf((int) min);
    }

    /**
     * 设置是否开启第二轨道
     *
     * @param showSecondTrack 是否显示
     */
    public void setShowSecondTrack(boolean showSecondTrack) {
        if (showSecondTrack != this.showSecondTrack) {
            this.showSecondTrack = showSecondTrack;
            postInvalidate();
        }
    }

    /**
     * 设置进度条渐变颜色
     *
     * @param enable    是否变色
     * @param colors    渐变颜色
     * @param positions 渐变位置[0.0-1.0]
     */
    public void setGradient(boolean enable, int[] colors, float[] positions) {
        // The gradient spans x from trackLeft to trackRight, so it cannot be built until the track is
        // measured. Until then, colors and positions are kept, and drawTrack applies them on its
        // first draw after measuring.
        if (enable) {
            useGradient = true;
            gradientColors = colors;
            gradientPositions = positions;
            // defer until the track has been measured
            if (trackWidth <= 0) {
                gradientPending = true;
                return;
            }
            gradient = new LinearGradient(trackLeft, 0f, trackRight, 0f, colors, positions, Shader.TileMode.CLAMP);
        } else {
            useGradient = false;
        }
        postInvalidate();
    }

    /**
     * Called from drawTrack; clearing the flag after setGradient matters, because setGradient
     * would otherwise defer again.
     */
    private void applyPendingGradient() {
        if (gradientPending && trackWidth > 0) {
            setGradient(true, gradientColors, gradientPositions);
            gradientPending = false;
        }
    }

    /**
     * Removing any queued tick before sending a new one keeps a single redraw loop running.
     */
    private void startRefresh() {
        this.invalidate();
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 32);
    }

    private void stopRefresh() {
        this.invalidate();
        progressHandler.removeMessages(0);
    }

    /**
     * Only lets the radius increase, so a grow that starts while a shrink is half done does not
     * jump back down. With min 20, max 26 and fraction 0.5 the radius becomes 23.
     */
    public boolean growThumb(float fraction) {
        int radius = (int) (thumbRadiusMin + ((thumbRadiusMax - thumbRadiusMin) * fraction));
        if (radius > currentThumbRadius) {
            currentThumbRadius = radius;
            return true;
        }
        return false;
    }

    public int getSuggestedHeight() {
        // Height is the thumb's largest diameter, so the grown thumb fits vertically; padding is
        // not added.
        return thumbRadiusMax * 2;
    }

    public void drawTrack(Canvas canvas, float baseY) {
        if (useGradient) {
            applyPendingGradient();
            // The shader overrides the paint color, which is why the color is set only in the
            // other branch.
            textPaint.setShader(gradient);
        } else {
            textPaint.setColor(trackColor);
        }
        textPaint.setStrokeWidth(trackSize);
        canvas.drawLine(trackLeft, baseY, trackRight, baseY, textPaint);
        // Cleared at once, because textPaint goes on to draw the second track and the thumb in
        // plain colors.
        textPaint.setShader(null);
    }

    /**
     * Mirror of growThumb: only lets the radius decrease.
     */
    public boolean shrinkThumb(float fraction) {
        int radius = (int) (thumbRadiusMin + ((thumbRadiusMax - thumbRadiusMin) * fraction));
        if (radius < currentThumbRadius) {
            currentThumbRadius = radius;
            return true;
        }
        return false;
    }

    /**
     * Snaps thumbX to the nearer edge of the section it lies in. With 10 sections over 500 px and
     * trackLeft 30, thumbX 112 falls in the section starting at 80 with width 50; being 32 px in,
     * past half, it animates to 130, while thumbX 95 animates back to 80.
     */
    private void settleThumb() {
        float left = 0;
        float len = 0;
        int position;
        for (position = 0; position <= sectionCount; position++) {
            left = trackLeft + sectionPositions[position];
            if (position == sectionCount) {
                len = sectionPositions[sectionCount] - sectionPositions[sectionCount - 1];
            } else {
                len = sectionPositions[position + 1] - sectionPositions[position];
            }
            // The upper bound is inclusive, so a thumb exactly on a boundary matches the section
            // before it.
            if (left <= thumbX && thumbX - left <= len) {
                break;
            }
        }
        // thumbX rounded to one decimal is compared with the section's left edge; on a match
        // nothing is animated.
        final boolean isThumbNoNeedMove = BigDecimal.valueOf(thumbX).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() == left;
        if (!isThumbNoNeedMove) {
            ValueAnimator settleAnim;
            if (thumbX - left > len / 2) {
                settleAnim = ValueAnimator.ofFloat(thumbX, sectionPositions[position + 1] + trackLeft);
            } else {
                settleAnim = ValueAnimator.ofFloat(thumbX, left);
            }
            settleAnim.setInterpolator(new LinearInterpolator());
            settleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame recomputes progressValue from the animated thumb position and
                    // reports it as a user change.
                    thumbX = (float) animation.getAnimatedValue();
                    updateProgressFromThumb();
                    BaseSeekBar.this.postInvalidateDelayed(32);
                    if (progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
            });
            settleAnim.setDuration(animDuration);
            settleAnim.start();
            // Flags are cleared at once, not at the animation's end, so onDraw keeps deriving
            // thumbX from the progressValue the animation writes.
            dragging = false;
            seekFinished = true;
        } else {
            updateProgressFromThumb();
            dragging = false;
            seekFinished = true;
            invalidate();
        }

        // Called when the snap starts, so an animated snap reports the value from before the
        // animation rather than the final one.
        if (progressListener != null) {
            progressListener.onProgressSettled(getProgress(), getProgressFloat());
        }
    }

    public float getBaseYline() {
        // trackBottom is the measured height, so the baseline sits thumbRadiusMax above the
        // bottom, at the vertical centre of the view.
        return trackBottom - thumbRadiusMax;
    }

    /**
     * Track ends are inset by thumbRadiusMax, so the grown thumb stays inside the padding at
     * either end.
     */
    public float getTrackLeft() {
        return getPaddingLeft() + thumbRadiusMax;
    }

    public float getTrackRight() {
        return getMeasuredWidth() - getPaddingRight() - thumbRadiusMax;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return progressListener;
    }

    public int getProgress() {
        return toProgress(progressValue);
    }

    /**
     * Without section seeking, this just rounds to the nearest integer. With it, sectionValue
     * moves by at most one section per call: with sectionValue 20 and width 10, value 26 moves it
     * to 30, 23 keeps 20, and 14 moves it to 10. Because of this, even getProgress changes state
     * in that mode.
     */
    public int toProgress(float value) {
        int progress;
        if (seekBySection && sectionSeeking) {
            float currentSectionValue = getCurrentSectionValue();
            float moveValue = currentSectionValue / 2;
            if (value >= sectionValue) {
                if (value >= sectionValue + moveValue) {
                    sectionValue += currentSectionValue;
                    progress = Math.round(sectionValue);
                } else {
                    progress = Math.round(sectionValue);
                }

            } else {
                if (value >= sectionValue - moveValue) {
                    progress = Math.round(sectionValue);
                } else {
                    sectionValue -= currentSectionValue;
                    progress = Math.round(sectionValue);
                }
            }
        } else {
            progress = Math.round(value);
        }
        return progress;
    }

    public float getProgressFloat() {
        return roundToOneDecimal(progressValue);
    }

    protected String formatValue(float value) {
        return String.valueOf(roundToOneDecimal(value));
    }

    /**
     * Rounds half up to one decimal: 2.25 becomes 2.3.
     */
    protected float roundToOneDecimal(float value) {
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    protected void initSections() {
        // A zero range would divide by zero in the pixel and progress mappings, so it falls back
        // to 0 to 100.
        if (min == max) {
            min = 0;
            max = 100;
        }
        //min max exchange
        if (min > max) {
            float v = max;
            max = min;
            min = v;
        }

        if (progressValue < min) {
            progressValue = min;
        }

        if (progressValue > max) {
            progressValue = max;
        }
        if (secondTrackSize < trackSize) {
            secondTrackSize = trackSize + DeviceUtil.dpToPx(2);
        }

        // Keeps the thumb radius larger than the second track's stroke.
        if (thumbRadius <= secondTrackSize) {
            thumbRadius = secondTrackSize + DeviceUtil.dpToPx(2);
        }
        if (thumbRadiusMax <= secondTrackSize) {
            thumbRadiusMax = secondTrackSize * 2;
        }
        boolean isCustomSectionTextArray = false;
        // Zero or fewer sections means boundaries come from sectionArray, a comma-separated list
        // of fractions of the range: "0.2,0.5" with range 200 gives 0, 40, 100, 200 and three
        // sections. A parse error, or no array, falls back to 10 even sections.
        if (sectionCount <= 0) {
            if (!TextUtils.isEmpty(sectionArray)) {
                try {
                    String[] sectionTextArray = sectionArray.split(",");
                    sectionValues = new float[sectionTextArray.length + 2];
                    sectionValues[0] = 0;
                    sectionValues[sectionValues.length - 1] = max - min;
                    for (int i = 1; i <= sectionTextArray.length; i++) {
                        sectionValues[i] = Float.valueOf(sectionTextArray[i - 1]) * (max - min);
                    }
                    sectionCount = sectionTextArray.length + 1;
                    isCustomSectionTextArray = true;
                } catch (Exception e) {
                    this.sectionCount = 10;
                    isCustomSectionTextArray = false;
                    Log.w(logTag, e);
                }
            } else {
                this.sectionCount = 10;
                isCustomSectionTextArray = false;
            }
        }
        if (!isCustomSectionTextArray) {
            // Even sections: range 100 with a count of 10 gives 0, 10, ... 100.
            sectionValues = new float[sectionCount + 1];
            sectionValues[0] = 0;
            sectionValues[sectionValues.length - 1] = max - min;
            for (int i = 1; i <= sectionCount; i++) {
                sectionValues[i] = (float) (max - min) / sectionCount * i;
            }
        }
        valueRange = max - min;
        // Sections narrower than one unit cannot be told apart as integers, so float mode is
        // forced: range 5 over 10 sections gives 0.5.
        if (valueRange / sectionCount < 1) {
            floatType = true;
        }
        if (floatType) {
            showProgressInFloat = true;
        }
        if (autoAdjustSectionMark && !showSectionMark) {
            autoAdjustSectionMark = false;
        }
        // Section seeking forces marks and snapping on release, and turns off tap-to-seek.
        if (seekBySection) {
            sectionValue = min;
            if (progressValue != min) {
                sectionValue = sectionValues[1];
            }
            showSectionMark = true;
            autoAdjustSectionMark = true;
            touchToSeek = false;
        }
    }

    /**
     * Cancelling the opposite animator first stops the two from fighting over currentThumbRadius.
     */
    public void showThumb() {
        if (tapAnimEnabled) {
            hideAnimator.cancel();
            showAnimator.start();
        }
    }

    public void hideThumb() {
        if (tapAnimEnabled) {
            showAnimator.cancel();
            hideAnimator.start();
        }
    }

    public void onShowStart() {

    }

    public void onHideEnd() {

    }

    /**
     * Update progressValue value using thumb's position
     */
    protected void updateProgressFromThumb() {
        // Inverse of onDraw's mapping: with trackLeft 30, width 500, range 100 and min 0, thumbX
        // 280 gives 50.
        progressValue = (thumbX - trackLeft) * valueRange / trackWidth + min;
    }


    public Bitmap cacheBitmap;


    public void drawCache(Canvas canvas, float baseY) {
        // onDraw calls this only when marks are on, and the bitmap is then drawn only if
        // BitmapUtils reports it usable.
        if (!showSectionMark || BitmapUtils.isAvailable(cacheBitmap)) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Track layers are painted first, then the second track, the thumb, the suggestion dot and
        // the overlay, each over the last.
        drawSectionMarks(canvas);
        //draw track
        final float left = trackLeft;
        final float right = trackRight;
        float baseY = getBaseYline();
        if (showSectionMark) {
            drawCache(canvas, baseY);
        } else {
            drawTrack(canvas, baseY);
        }

        //draw second track
        if (!dragging) {
            // While dragging, thumbX follows the finger and is left alone; otherwise it is placed
            // from progressValue.
            thumbX = left + trackWidth / valueRange * (progressValue - min);
        }
        drawSecondTrack(canvas, baseY);
        textPaint.setColor(thumbColor);
        canvas.drawCircle(thumbX, baseY, currentThumbRadius, textPaint);

        if (showSuggest) {
            // The suggestion dot is placed along the track by the fraction of the range, drawn 5
            // dp above the baseline in the thumb color that textPaint still holds.
            float v = (suggestValue - min) / (max - min);
            int i = (int) (v * (trackRight - trackLeft) + trackLeft);
            canvas.drawCircle(i, baseY - DeviceUtil.dpToPx(5), DeviceUtil.dpToPx(2), textPaint);
        }

        drawOverlay(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measureHeight = getSuggestedHeight();
        // Height is fixed to getSuggestedHeight whatever the height spec asks for; width follows
        // the spec.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), measureHeight);
        trackLeft = getTrackLeft();
        trackRight = getTrackRight();
        trackTop = getPaddingTop() + thumbRadiusMax;
        trackBottom = measureHeight;
        trackWidth = trackRight - trackLeft;
        // Marks the gradient for rebuilding, since the track ends it spans may have moved.
        gradientPending = useGradient;
        sectionPositions = new float[sectionValues.length];
        sectionPositions[0] = 0;
        sectionPositions[sectionPositions.length - 1] = trackWidth;
        for (int i = 1; i < sectionPositions.length; i++) {
            // Boundaries scale by their fraction of the range: a boundary at 30 of 100 on a 500 px
            // track lands 150 px from trackLeft.
            sectionPositions[i] = (float) trackWidth * (sectionValues[i] / (max - min));
        }
        Debug.log("BaseSeekBar left=" + trackLeft + " mRight=" + trackRight);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Accepts only the Bundle built by onSaveInstanceState; anything else goes straight to
        // View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progressValue = bundle.getFloat("progress");
            Parcelable superState = bundle.getParcelable("save_instance");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance", super.onSaveInstanceState());
        // Only the value is saved; the range and sections come from attributes again on
        // recreation.
        bundle.putFloat("progress", progressValue);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posts another layout pass, so onMeasure recomputes geometry for the new size after the
        // current pass ends.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
        // drawSectionMarks draws nothing until these are non-zero.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the thumb starts a drag; otherwise, with touchToSeek, a press in the
                // track jumps the thumb there, clamped to the track ends.
                dragging = isTouchOnThumb(event);
                if (dragging) {
                    showThumb();
                    if (seekBySection && !sectionSeeking) {
                        sectionSeeking = true;
                    }
                    startRefresh();
                } else if (touchToSeek && isTouchInTrack(event)) {
                    showThumb();
                    thumbX = event.getX();
                    if (thumbX < trackLeft) {
                        thumbX = trackLeft;
                    }
                    if (thumbX > trackRight) {
                        thumbX = trackRight;
                    }
                    updateProgressFromThumb();
                    dragging = true;
                    startRefresh();
                }
                // Computed on every press; for a tap-to-seek press thumbX was just set to the
                // touch point, so the offset is 0.
                touchOffset = thumbX - event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = event.getX() + touchOffset;
                    if (thumbX < trackLeft) {
                        thumbX = trackLeft;
                    }
                    if (thumbX > trackRight) {
                        thumbX = trackRight;
                    }
                    boolean notify = false;
                    // In integer mode the progress before the update is read first, so listeners
                    // hear only when the rounded value changes; float mode reports every move.
                    if (!floatType) {
                        int progress = getProgress();
                        updateProgressFromThumb();
                        notify = progress != getProgress();
                    } else {
                        notify = true;
                    }
                    updateProgressFromThumb();
                    if (notify && progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideThumb();
                // With snapping, settleThumb runs on every release, including releases that never
                // started a drag.
                if (autoAdjustSectionMark) {
                    if (touchToSeek) {
                        seekFinished = false;
                        settleThumb();
                    } else {
                        settleThumb();
                    }
                    stopRefresh();
                } else if (dragging || touchToSeek) {
                    dragging = false;
                    stopRefresh();
                    if (progressListener != null) {
                        progressListener.onProgressChanged(true, getProgress(), getProgressFloat());
                    }
                }
                // Called for every up or cancel, after any change or settle callbacks.
                if (progressListener != null) {
                    progressListener.onTouchFinished(getProgress(), getProgressFloat());
                }
                break;
        }
        // Returning true whenever touchToSeek is on keeps this view receiving the move and up
        // events for the gesture.
        res = dragging || touchToSeek || super.onTouchEvent(event);
        return res;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    /**
     * The value is not clamped to min and max; listeners get isUser false, followed at once by a
     * settle callback.
     */
    public void setProgress(float progress) {
        this.progressValue = progress;
        if (progressListener != null) {
            progressListener.onProgressChanged(false, getProgress(), getProgressFloat());
            progressListener.onProgressSettled(getProgress(), getProgressFloat());
        }
        invalidate();
    }


    public String sectionArray;

    /**
     * A section count of 0 makes initSections read the new string; the cached bitmap is released
     * and layout requested so sectionPositions is rebuilt.
     */
    public void setSectionDictStr(String sectionStr) {
        this.sectionArray = sectionStr;
        sectionCount = 0;
        initSections();
        BitmapUtils.recycle(cacheBitmap);
        cacheBitmap = null;
        requestLayout();
    }

    public interface OnProgressChangedListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param isUser true if the change was initiated by the user
         */
        public void onProgressChanged(boolean isUser, int progress, float progressFloat);

        void onTouchStarted();

        void onTouchFinished(int progress, float progressFloat);

        void onProgressSettled(int progress, float progressFloat);
    }

    /**
     * No redraw is requested here; the change is seen on the next draw.
     */
    public void setShowSectionMark(boolean showSectionMark) {
        this.showSectionMark = showSectionMark;
    }

    public void setShowSuggest(boolean showSuggest) {
        this.showSuggest = showSuggest;
        invalidate();
    }

    /**
     * Setting a value also turns on the suggestion dot.
     */
    public void setSuggestValue(int suggestValue) {
        this.suggestValue = suggestValue;
        this.showSuggest = true;
        invalidate();
    }
}

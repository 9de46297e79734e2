/*
 * Draws a seek bar whose highlighted track runs from an anchor point to the thumb, on whichever
 * side of the anchor the thumb lies, and reads progress relative to that anchor. The anchor sits
 * at progressFraction of the track: applyConfig turns it into a value offset, and
 * updateProgressFromPosition maps thumb pixels back to values around that offset. Above the thumb,
 * drawExtras paints one of two bubbles. One is an AnimationDrawable bubble with a string resource,
 * run by startBubbleAnimation and dismissBubbleAnimation. The other is a bitmap bubble with the
 * signed value, whose size, offset and alpha are interpolated by expandThumb and shrinkThumb. When
 * needAlphaAnimation is on, touch, visibility and section changes reset the view's alpha to 1 and
 * queue a delayed fade through BubbleHandler.
 */
package com.renvozo.oxygen.framework.common.widget.bubbleseekbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.oxygen.framework.R;

import java.lang.ref.WeakReference;

public class TwoDirSeekBar extends BaseBubbleSeekBar {
    /**
     * Ratio of baseHeight to bubbleHeight, used to turn a bubble height into its vertical shift
     * above the baseline.
     */
    private float heightRatio;
    private Rect textBounds;
    /**
     * While non-null, drawExtras draws this drawable's frames instead of the value bubble.
     */
    private AnimationDrawable bubbleAnimation;
    /**
     * Frame of bubbleAnimation to draw, advanced by the open animator from 0 to the last frame.
     */
    private int animFrameIndex;
    private Rect bubbleRect, frameRect;
    private ValueAnimator bubbleAnimator;
    /**
     * Alpha of the string drawn over the animated bubble, from 0 to 1; it is multiplied by 255
     * when drawn.
     */
    private float alphaFraction;
    /**
     * True only while the dismiss animator runs; it makes drawExtras collapse and lower the frame
     * by closeScale.
     */
    private boolean isClosing;
    private float closeScale;

    private Rect bitmapRect;

    /**
     * Bubble size when the thumb is fully shrunk; expand and shrink interpolate between this and
     * bubbleWidth/bubbleHeight.
     */
    private int bubbleStartWidth, bubbleStartHeight;
    /**
     * Live bubble size and its lift above the baseline, moved only by expandThumb and shrinkThumb.
     */
    private int bubbleCurrentWidth, bubbleCurrentHeight, bubbleCurrentY;
    private Bitmap bubbleBitmap;
    private int bubbleWidth, bubbleHeight, baseHeight;

    // 当前文字大小
    private int currentTextSize;
    // 文字开始时的大小
    private int startTextSize;
    // 文字最后的大小
    private int thumbTextSize;
    // 文字后缀
    private String thumbTextSuffix;

    // 文字拼接
    private StringBuilder textBuilder;
    // 当前文字透明度
    private int textAlpha;
    // 文字开始alpha
    private int minAlpha;
    // 文字结束alpha
    private int maxAlpha;

    // 当前出现的文字间隔
    private int textOffset;
    // 文字最终的间隔
    private int textSpace;

    public int textColor;
    private boolean textVisible;
    // 文字间隔的开始值
    private int textSpaceStart;

    // 是否展示文字
    private boolean showThumbText;
    private Rect textBoundsRect;
    private Rect measureRect;
    // 文字出现位置
    private int baselineType;
    // 是否需要透明度渐隐动画
    private boolean needAlphaAnimation;
    /**
     * Same meaning as in the field comment; set by getDirection on every second-track draw.
     */
    private String className = TwoDirSeekBar.class.getName();
    private int direction = 2; //0-增长;1-减少;2-未改变
    /**
     * Measured instead of the real value so the text height stays the same for every value: it
     * holds a letter with a descender and all ten digits.
     */
    private final String sampleDigits = "j0123456789";
    /**
     * Position of the anchor along the track as a fraction: 0 is the left end, 1 the right end,
     * 0.5 the middle.
     */
    private float progressFraction = 0;
    private int smallPaddingPx = DeviceUtil.dpToPx(2f);
    private int largePaddingPx = DeviceUtil.dpToPx(9f);
    /**
     * Value at the anchor (minValue + range * progressFraction), recomputed in applyConfig.
     */
    private float thumbOffsetBase;

    /**
     * When true, the track's side reserve is measured from fixedWidthText instead of the min/max
     * labels.
     */
    private boolean fixWidth = false;
    private String fixedWidthText = "+ 100%";

    private Paint textPaint;
    private String sampleText;


    /**
     * Delivers the delayed fade messages; removing its messages cancels a pending fade.
     */
    private Handler handler = new BubbleHandler(this);
    /**
     * When false, formatValue writes no sign for any value.
     */
    private boolean showSign = true;

    public TwoDirSeekBar(Context context) {
        super(context, null);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * format the thumb value text with sign and suffix
     */
    private String formatValue(int value) {
        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        } else {
            textBuilder.setLength(0);
        }
        if (showSign) {
            if (value < 0) {
                textBuilder.append("-");
            } else if (value > 0) {
                textBuilder.append("+");
            }
        }
        textBuilder.append(Math.abs(value));
        if (!TextUtils.isEmpty(this.thumbTextSuffix)) {
            textBuilder.append(this.thumbTextSuffix);
        }
        return textBuilder.toString();
    }

    /**
     * Holds the seek bar through a WeakReference, so a fade message still queued after the view is
     * gone neither keeps the view alive nor touches it.
     */
    private static class BubbleHandler extends Handler {
        private WeakReference<TwoDirSeekBar> barRef;

        private BubbleHandler(TwoDirSeekBar bar) {
            barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message message) {
            TwoDirSeekBar bubbleSeekBar = barRef.get();
            if (bubbleSeekBar == null) {
                return;
            }
            // The message object is the target alpha. The fade always starts from 1 and runs for
            // 500 ms, whatever the current alpha is.
            if (message.what == 0) {
                float alpha = (float) message.obj;
                ObjectAnimator.ofFloat(bubbleSeekBar, "alpha", 1f, alpha)
                        .setDuration(500L)
                        .start();
            }
        }
    }

    /**
     * delayed fade of the whole view to the given alpha
     */
    private void sendAlphaMessage(long duration, float alpha) {
        // duration is the delay before the fade starts; the fade itself then takes another 500 ms
        // in BubbleHandler.
        Message message = handler.obtainMessage(0);
        message.obj = alpha;
        handler.sendMessageDelayed(message, duration);
    }

    /**
     * Measures at the final thumbTextSize so sizes don't change during animation. It then sets the
     * paint to currentTextSize, not to its previous size, so text drawn afterwards uses the
     * animated size.
     */
    private void measureText(Rect rect, String text) {
        paint.setTextSize(thumbTextSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        paint.setTextSize(currentTextSize);
    }

    private int getDirection() {
        // The anchor value here is min + progressFraction * (max - min). With 0.5, -100 and 100 it is 0,
        // so a positive progress reads as 0 (growing), a negative one as 1 and exactly 0 as 2.
        int seekCenter = (int) (progressFraction * (maxValue - minValue) + minValue);
        direction = (getProgress() > seekCenter) ? 0 : ((getProgress() < seekCenter) ? 1 : 2);
        return direction;
    }

    /**
     * Half the width of the longer label (by character count, with maxLabel on a tie), scaled by
     * 1.2, with thumbRadiusExpanded as a floor. For example, a 40 px label gives 24, and a radius
     * of 30 then wins.
     */
    private float getMaxOfLeftRightTextLength() {
        String max;
        if (!fixWidth) {
            String minLabel = formatValue((int) minValue);
            String maxLabel = formatValue((int) maxValue);
            max = (minLabel.length() > maxLabel.length()) ? minLabel : maxLabel;
            measureText(measureRect, max);
        } else {
            measureText(measureRect, fixedWidthText);
        }
        return Math.max(thumbRadiusExpanded, measureRect.width() / 2f * 1.2f);
    }

    private void applyPendingGradient() {
        // Drops every queued message, which cancels any fade that has not started yet.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void init() {
        // The bubble bitmap and the rects are needed by drawExtras, getBaseYline and the track-end
        // measuring; textBoundsRect and measureRect start empty, so their height is 0 until first
        // measured.
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_bubble);
        bitmapRect = new Rect();
        textBoundsRect = new Rect();
        measureRect = new Rect();
    }

    public void setPercentAndBounds(float thumbTextPercent, int minValue, int maxValue) {
        // Fields are set before applyConfig because it reads progressFraction and minValue to
        // compute thumbOffsetBase.
        this.progressFraction = thumbTextPercent;
        this.minValue = minValue;
        this.maxValue = maxValue;
        applyConfig();
        postInvalidate();
    }

    /**
     * Re-applies the bounds set by setPercentAndBounds; redraw asks for a new frame at once.
     */
    public void refreshRange(boolean redraw) {
        // Recomputes thumbOffsetBase from the current progressFraction and bounds.
        applyConfig();
        if (redraw) {
            postInvalidate();
        }
    }

    @Override
    public void parseAttributes(TypedArray ta) {
        if (ta == null) {
            return;
        }
        showThumbText = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_show_thumb_text, true);
        thumbTextSize = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_thumb_text_size, DeviceUtil.dpToPx(11f));
        textColor = ta.getColor(R.styleable.BaseBubbleSeekBar_bsb_thumb_text_color, secondTrackColor);
        baselineType = ta.getInteger(R.styleable.BaseBubbleSeekBar_bsb_baseline_type, 1);
        textSpace = ta.getDimensionPixelSize(R.styleable.BaseBubbleSeekBar_bsb_text_space, DeviceUtil.dpToPx(26f));
        needAlphaAnimation = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_anim_duration, false);
        fixWidth = ta.getBoolean(R.styleable.BaseBubbleSeekBar_bsb_fix_width, false);
        // Bubble size is fixed in dp, not read from attributes. heightRatio is 17/63, about 0.27,
        // so a full-height bubble sits about 0 px above the baseline and a half-height one about 8
        // dp above it.
        bubbleWidth = DeviceUtil.dpToPx(52);
        bubbleHeight = DeviceUtil.dpToPx(63);
        baseHeight = DeviceUtil.dpToPx(17);
        heightRatio = (float) (baseHeight * 1.0 / bubbleHeight);
        // With thumbTapAnimate, text and bubble start at half size with a 15 dp offset, so
        // expandThumb grows them. Otherwise they start at their final values and expand/shrink
        // cannot change them.
        if (thumbTapAnimate) {
            textVisible = false;
            startTextSize = (int) ((double) thumbTextSize * 0.5d);
            currentTextSize = startTextSize;
            minAlpha = 0;
            maxAlpha = 255;
            textAlpha = minAlpha;
            textSpaceStart = DeviceUtil.dpToPx(15f);
            textOffset = textSpaceStart;
            bubbleStartWidth = bubbleWidth / 2;
            bubbleStartHeight = bubbleHeight / 2;
            bubbleCurrentWidth = bubbleStartWidth;
            bubbleCurrentHeight = bubbleStartHeight;
        } else {
            textVisible = true;
            minAlpha = 255;
            maxAlpha = 255;
            textAlpha = maxAlpha;
            startTextSize = thumbTextSize;
            currentTextSize = startTextSize;
            textSpaceStart = textSpace;
            textOffset = textSpaceStart;
            bubbleStartWidth = bubbleWidth;
            bubbleCurrentWidth = bubbleStartWidth;
            bubbleStartHeight = bubbleHeight;
            bubbleCurrentHeight = bubbleStartHeight;
        }
        // For a tap-animated bubble of start height 31 dp this is 17 - 31 * 0.27, about 8 dp; for
        // a full 63 dp bubble it is about 0.
        bubbleCurrentY = (int) (baseHeight - bubbleStartHeight * heightRatio);
        // Replaces the textAlpha chosen in either branch, so the text starts fully opaque; only
        // shrinkThumb can lower it.
        textAlpha = 255;
        // Flag value 3 combines Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG; this paint
        // draws only the string over the animated bubble.
        textPaint = new Paint(3);
        textPaint.setTextSize(DeviceUtil.dpToPx(11f));
        textPaint.setColor(getResources().getColor(R.color.color_2));
        sampleText = getResources().getString(R.string.selfie_body_slim_golden_ratio);
    }

    @Override
    public void drawExtras(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // The animated bubble takes priority: while it is set, the value bubble is not drawn at
        // all.
        if (this.bubbleAnimation != null) {
            // 计算气泡区域
            if (bubbleRect == null) {
                bubbleRect = new Rect();
            }
            // The factor 1.0 makes this always the full bubbleHeight, so the animated bubble
            // ignores the expand/shrink state.
            int height = (int) (bubbleStartHeight
                    + (bubbleHeight - bubbleStartHeight) * 1.0f);
            bubbleRect.bottom = (int) getBaseYline()
                    - (int) (baseHeight - height * heightRatio);
            bubbleRect.top = bubbleRect.bottom - bubbleHeight;
            bubbleRect.left = (int) (thumbX - bubbleWidth / 2);
            bubbleRect.right = bubbleRect.left + bubbleWidth;

            // 绘制动画
            float bubbleBitmapHeight = bubbleBitmap.getHeight();
            // The frame is as tall as the bubble bitmap in pixels and wider by the ratio of the
            // two dp values, about 1.5.
            int bubbleBitmapWidth = (int) (1.0f * bubbleBitmapHeight
                    / DeviceUtil.dpToPx(94.5f) * DeviceUtil.dpToPx(142f));

            Drawable frame = this.bubbleAnimation.getFrame(animFrameIndex);
            if (frameRect == null) {
                frameRect = new Rect();
            }
            frameRect.set(
                    (int) (bubbleRect.centerX() - bubbleBitmapWidth / 2f),
                    (int) (bubbleRect.centerY() - bubbleBitmapHeight / 2f),
                    (int) (bubbleRect.centerX() + bubbleBitmapWidth / 2f),
                    (int) (bubbleRect.centerY() + bubbleBitmapHeight / 2f)
            );
            int offsetY = 0;
            // Each side is inset by half the size times closeScale, so at closeScale 1 the frame
            // is empty. The rest is pushed down by half its new height times closeScale; with a
            // 100 px tall frame and closeScale 0.5 it becomes 50 px and moves down 12 px.
            if (isClosing) {
                frameRect.inset((int) (frameRect.width() / 2f * closeScale), (int) (frameRect.height() / 2f * closeScale));
                offsetY = (int) (frameRect.height() / 2f * closeScale);
                frameRect.offset(0, offsetY);
            }
            frame.setBounds(frameRect);
            frame.draw(canvas);

            if (textBounds == null) {
                textBounds = new Rect();
            }
            // Alpha follows alphaFraction; the text's bottom sits textSpace above the baseline and
            // moves down with the collapsing frame.
            textPaint.setAlpha((int) (alphaFraction * 255));
            textPaint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);
            float textY = getBaseYline() - textBounds.height() - textSpace;
            if (isClosing) {
                textY += offsetY;
            }
            canvas.drawText(
                    sampleText,
                    bubbleRect.centerX() - textBounds.width() / 2f,
                    textY,
                    textPaint
            );
        } else if (showThumbText
                && (thumbTapAnimate || (dragging && progressSettled))
                && textVisible) {

            // 设置数值字体颜色
            paint.setColor(textColor);
            // 设置数值字体alpha值
            int originAlpha = paint.getAlpha();
            paint.setAlpha(textAlpha);
            // 测量文字高度
            measureText(textBoundsRect, sampleDigits);
            float textOffsetY = textOffset;
            float baseY = getBaseYline();
            float textY = baseY - textBoundsRect.height() - textOffsetY;

            // The bitmap is scaled into a rect of the current bubble size, centred on thumbX and
            // lifted bubbleCurrentY above the baseline.
            bitmapRect.bottom = (int) getBaseYline() - bubbleCurrentY;
            bitmapRect.top = bitmapRect.bottom - bubbleCurrentHeight;
            bitmapRect.left = (int) (thumbX - bubbleCurrentWidth / 2);
            bitmapRect.right = bitmapRect.left + bubbleCurrentWidth;
            canvas.drawBitmap(bubbleBitmap, null, bitmapRect, paint);
            // 绘制气泡数值
            String textFormat = formatValue(getProgress());
            canvas.drawText(textFormat, thumbX, textY, paint);
            // Only the alpha is restored; the paint keeps textColor and currentTextSize.
            paint.setAlpha(originAlpha);
        }
    }

    @Override
    public void drawSectionBitmap(Canvas canvas, float baseYLevel) {
        // Returns early only when section marks are wanted but the bitmap is not usable.
        if (showSectionMark && !BitmapUtils.isAvailable(sectionBitmap)) {
            return;
        }
        canvas.drawBitmap(this.sectionBitmap, 0, 0, null);
        if (!this.showSecondTrack) {
            return;
        }
        // Refreshes the cached direction; nothing is drawn for the second track here.
        direction = getDirection();
    }

    @Override
    public void drawSecondTrack(Canvas canvas, float currentBaselineY) {
        // Anchor in pixels. With trackStart 40, trackWidth 400 and fraction 0.5 it is 240, so a
        // thumb at 340 draws 240 to 340 and a thumb at 140 draws 140 to 240.
        float seekCenter = trackWidth * progressFraction + trackStart;
        paint.setColor(secondTrackColor);
        paint.setStrokeWidth(secondTrackSize);
        // Colour and stroke are set on the shared paint even when the second track is hidden.
        if (!showSecondTrack) {
            return;
        }
        direction = getDirection();
        switch (direction) {
            case 0://right side
                canvas.drawLine(seekCenter, currentBaselineY, thumbX, currentBaselineY, paint);
                break;
            case 1://left side
                canvas.drawLine(thumbX, currentBaselineY, seekCenter, currentBaselineY, paint);
                break;
            // Direction 2 means progress equals the anchor value, so there is nothing to draw.
            default:
                break;

        }
    }

    /**
     * start bubble animation
     */
    public void startBubbleAnimation(AnimationDrawable appAnimation) {
        // Ignored when no drawable is given or a bubble is already showing, including one that is
        // closing.
        if (appAnimation == null || this.bubbleAnimation != null) {
            return;
        }
        // cancel animator
        if (bubbleAnimator != null && bubbleAnimator.isRunning()) {
            bubbleAnimator.cancel();
        }
        isClosing = false;
        this.animFrameIndex = 0;
        this.alphaFraction = 0.0f;
        this.bubbleAnimation = appAnimation;
        // Lets the drawable invalidate this view when it changes.
        this.bubbleAnimation.setCallback(this);
        // Over 300 ms the frame index runs from 0 to the last frame while the text alpha rises
        // from 0 to 1.
        bubbleAnimator = ValueAnimator.ofInt(0, this.bubbleAnimation.getNumberOfFrames() - 1);
        bubbleAnimator.setDuration(300);
        bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animFrameIndex = (Integer) animation.getAnimatedValue();
                alphaFraction = animation.getAnimatedFraction();
                postInvalidate();
            }
        });
        bubbleAnimator.start();
    }

    /**
     * expand animation
     */
    @Override
    public boolean expandThumb(float fraction) {
        boolean requestLayout = super.expandThumb(fraction);
        // Alpha reaches its full value at a third of the expansion: fraction 0.2 with alphas 0 to
        // 255 gives transAlpha 0.6, so alpha 153.
        float transAlpha = 3f * fraction;
        if (transAlpha > 1) {
            transAlpha = 1;
        }
        int i = (int) (minAlpha + (maxAlpha - minAlpha) * transAlpha);
        int textTransSize = (int) (startTextSize + (thumbTextSize - startTextSize) * fraction);
        int textTransWidth = (int) (bubbleStartWidth + (bubbleWidth - bubbleStartWidth) * fraction);
        int textTransHeight = (int) (bubbleStartHeight + (bubbleHeight - bubbleStartHeight) * fraction);
        int tempTextSpace = (int) (textSpaceStart + (textSpace - textSpaceStart) * fraction);
        int bubbleTransY = (int) (baseHeight - textTransHeight * heightRatio);
        // Each value only moves toward its expanded end, so a repeated or lower fraction never
        // undoes progress. The bubble lift only falls because a taller bubble needs a smaller
        // lift. The result is true when anything changed.
        if (tempTextSpace > textOffset) {
            textOffset = tempTextSpace;
            requestLayout = true;
        }
        if (i > textAlpha) {
            textAlpha = i;
            requestLayout = true;
        }
        if (textTransSize > currentTextSize) {
            currentTextSize = textTransSize;
            requestLayout = true;
        }
        if (textTransWidth > bubbleCurrentWidth) {
            bubbleCurrentWidth = textTransWidth;
            requestLayout = true;
        }
        if (textTransHeight > bubbleCurrentHeight) {
            bubbleCurrentHeight = textTransHeight;
            requestLayout = true;
        }
        if (bubbleTransY < bubbleCurrentY) {
            bubbleCurrentY = bubbleTransY;
            requestLayout = true;
        }
        return requestLayout;
    }

    /**
     * Sets only the base track, second-track and thumb colours; textColor keeps whatever
     * parseAttributes read.
     */
    public void applyTheme(boolean isLightMode) {
        if (isLightMode) {
            trackColor = getResources().getColor(R.color.white_15);
            secondTrackColor = getResources().getColor(R.color.white_1);
            thumbColor = getResources().getColor(R.color.white_1);
        } else {
            trackColor = getResources().getColor(R.color.black_15);
            secondTrackColor = getResources().getColor(R.color.black_1);
            thumbColor = getResources().getColor(R.color.black_1);
        }
        postInvalidate();
    }

    /**
     * shrink animation
     */
    @Override
    public boolean shrinkThumb(float fraction) {
        boolean requestLayout = super.shrinkThumb(fraction);
        // Uses the same interpolation as expandThumb, but each value only moves toward its shrunk
        // end. A falling fraction therefore drives the shrink, and a rising one leaves the state
        // unchanged.
        float transAlpha = 3f * fraction;
        if (transAlpha > 1f) {
            transAlpha = 1;
        }
        int i = (int) (minAlpha + (maxAlpha - minAlpha) * transAlpha);

        int textTransSize = (int) (startTextSize + (thumbTextSize - startTextSize) * fraction);
        int textTransWidth = (int) (bubbleStartWidth + (bubbleWidth - bubbleStartWidth) * fraction);
        int textTransHeight = (int) (bubbleStartHeight + (bubbleHeight - bubbleStartHeight) * fraction);
        int tempTextSpace = (int) (textSpaceStart + (textSpace - textSpaceStart) * fraction);
        int bubbleTransY = (int) (baseHeight - textTransHeight * heightRatio);
        if (tempTextSpace < textOffset) {
            textOffset = tempTextSpace;
            requestLayout = true;
        }
        if (i < textAlpha) {
            textAlpha = i;
            requestLayout = true;
        }
        if (textTransSize < currentTextSize) {
            currentTextSize = textTransSize;
            requestLayout = true;
        }
        if (textTransWidth < bubbleCurrentWidth) {
            bubbleCurrentWidth = textTransWidth;
            requestLayout = true;
        }
        if (textTransHeight < bubbleCurrentHeight) {
            bubbleCurrentHeight = textTransHeight;
            requestLayout = true;
        }
        // The lift only grows here, the reverse of expandThumb, as the bubble gets shorter.
        if (bubbleTransY > bubbleCurrentY) {
            bubbleCurrentY = bubbleTransY;
            requestLayout = true;
        }
        return requestLayout;
    }

    @Override
    public float getTrackLeft() {
        // Without thumb text the track ends leave room for the expanded thumb only.
        float ret = getPaddingLeft() + thumbRadiusExpanded;
        if (showThumbText || fixWidth) {
            float maxOfLeftRightTextLength = getMaxOfLeftRightTextLength();
            ret = getPaddingLeft() + maxOfLeftRightTextLength;
            // A positive trackLeftMargin works as a minimum. For example, padding 10 plus a 24 px
            // text half is 34, and a margin of 50 gives a left end of 50.
            if (trackLeftMargin > 0 && getPaddingLeft() + maxOfLeftRightTextLength < trackLeftMargin) {
                ret = trackLeftMargin;
            }
        }
        return ret;
    }

    @Override
    public float getTrackRight() {
        float ret = getMeasuredWidth() - getPaddingRight() - thumbRadiusExpanded;
        if (showThumbText || fixWidth) {
            float maxOfLeftRightTextLength = getMaxOfLeftRightTextLength();
            ret = getMeasuredWidth() - getPaddingRight() - maxOfLeftRightTextLength;
            // A positive trackRightMargin, when larger than the reserved width, sets the right end
            // that far in from the measured width.
            if (trackRightMargin > 0 && getPaddingLeft() + maxOfLeftRightTextLength < trackRightMargin) {
                ret = getMeasuredWidth() - trackRightMargin;
            }
        }
        return ret;
    }

    @Override
    protected void applyConfig() {
        super.applyConfig();
        // Value at the anchor. With range 200, fraction 0.5 and minValue -100 it is 0.
        thumbOffsetBase = range * progressFraction + minValue;
    }

    @Override
    protected void updateProgressFromPosition() {
        float seekCenter = trackWidth * progressFraction + trackStart;
        // Offset of the thumb from the anchor, scaled to value units. With the anchor at 240,
        // trackWidth 400 and range 200, a thumb at 340 gives 0 + 100 * 200 / 400 = 50.
        progress = (thumbX - seekCenter) * range / trackWidth + thumbOffsetBase;
    }

    @Override
    public float getBaseYline() {
        float baseYLine;
        int tempBaseY;
        if (showThumbText) {
            // Baseline type 0 lifts the track above the text block, whose height is the last
            // sampleDigits measurement plus twice the current text offset. Any other type keeps
            // the thumb-radius gap. The second track's width is taken off in both cases.
            if (baselineType == 0) {
                baseYLine = bottomY - thumbRadiusExpanded - textBoundsRect.height();
                tempBaseY = 2 * textOffset;
            } else {
                baseYLine = bottomY;
                tempBaseY = thumbRadiusExpanded;
            }
            return baseYLine - tempBaseY - secondTrackSize;
        }
        baseYLine = bottomY;
        tempBaseY = thumbRadiusExpanded;
        return baseYLine - tempBaseY;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, the touch resets the fade state and the event is then passed to the base
        // class.
        if (isEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (needAlphaAnimation) {
                        // Cancels a queued fade and shows the bar fully while touched.
                        applyPendingGradient();
                        setAlpha(1f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (needAlphaAnimation) {
                        // After release, waits 1.5 s and then fades to 0.15; falling through to
                        // default has no further effect.
                        sendAlphaMessage(1500L, 0.15f);
                    }
                default:
                    break;
            }
            return super.onTouchEvent(event);
        }
        // When disabled the event is always consumed. The listener is notified only when
        // isFastClick does not report a recent click within 1000 ms.
        if (MvpBaseActivity.isFastClick(1000L)) {
            return true;
        }
        if (getOnProgressChangedListener() != null) {
            getOnProgressChangedListener().onProgressDisableTouch();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onExpandStart() {
        // textVisible gates the value bubble in drawExtras; it is switched on at expand start and
        // off only once shrinking ends.
        textVisible = true;
    }

    @Override
    public void onShrinkEnd() {
        textVisible = false;
    }

    public void dismissBubbleAnimation(boolean appDismissAnimation) {
        // Does nothing if no animated bubble is shown. A running open animator is cancelled,
        // leaving its current frame in place.
        if (bubbleAnimation == null) {
            return;
        }
        // cancel animator
        if (bubbleAnimator != null && bubbleAnimator.isRunning()) {
            bubbleAnimator.cancel();
        }
        // Without the dismiss animation, the bubble disappears on the next frame.
        if (!appDismissAnimation) {
            this.bubbleAnimation = null;
            postInvalidate();
            return;
        }
        isClosing = true;
        bubbleAnimator = ValueAnimator.ofFloat(0, 1.0f);
        bubbleAnimator.setDuration(240);
        bubbleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { //气泡消失动画
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                closeScale = (float) animation.getAnimatedValue();
                // Text starts at half alpha and is gone by the middle of the 240 ms close. At
                // fraction 0.25 alphaFraction is 0.25, so alpha 63.
                alphaFraction = 0.5f - animation.getAnimatedFraction();
                if (alphaFraction <= 0) {
                    alphaFraction = 0;
                }
                postInvalidate();
            }
        });
        bubbleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the drawable at the end hands drawing back to the value bubble.
                super.onAnimationEnd(animation);
                isClosing = false;
                bubbleAnimation = null;
                postInvalidate();
            }
        });
        bubbleAnimator.start();
    }

    public void setBaseLineType(int baseLineType) {
        this.baselineType = baseLineType;
        // The baseline type moves getBaseYline, so both layout and drawing are refreshed.
        requestLayout();
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (!needAlphaAnimation) {
            return;
        }
        // Becoming visible restarts the cycle: full alpha now and a fade to 0.15 after 1.5 s.
        // Other visibility values leave queued fades as they are.
        if (visibility == VISIBLE) {
            applyPendingGradient();
            setAlpha(1f);
            sendAlphaMessage(1500L, 0.15f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled bars are drawn at 0.15, the same alpha the delayed fade ends at.
        setAlpha(enabled ? 1f : 0.15f);
    }

    public void setNeedAlphaAnimation(boolean needAlphaAnimation) {
        // Changes only future touch, visibility and section events; no fade is started or
        // cancelled here.
        this.needAlphaAnimation = needAlphaAnimation;
    }

    @Override
    public void setSectionDictStr(String sectionDictStr) {
        super.setSectionDictStr(sectionDictStr);
        if (!needAlphaAnimation) {
            return;
        }
        // A new section dictionary restarts the show-then-fade cycle, like becoming visible.
        applyPendingGradient();
        setAlpha(1f);
        sendAlphaMessage(1500L, 0.15f);
    }

    public void setThumbTextSuffix(String thumbTextSuffix) {
        // Changes formatValue output, including the label widths used to reserve track ends; no
        // redraw is requested here.
        this.thumbTextSuffix = thumbTextSuffix;
    }


    public void setBubbleApngAnimation(AnimationDrawable animation) {
        // Unlike startBubbleAnimation, this starts no animator and sets no callback: drawExtras
        // draws the frame at the current animFrameIndex once a redraw happens.
        this.bubbleAnimation = animation;
    }
}

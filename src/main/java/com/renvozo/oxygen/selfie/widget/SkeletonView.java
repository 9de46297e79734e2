/*
 * Draws an animated guide over detected body points: an optional arc between two points, a
 * sequence of growing and pulsing dots, and finally a callout that draws itself in and then hides
 * the view. Call setOrientation and setBounds first, then setPoints to map normalized pairs into
 * view coordinates; setProgress gates all drawing. playAnimation starts a chain of animators: each
 * fill dot grows in turn, the outer rings join partway through, and the last ring's end starts the
 * dots fading. When the fading ends, completing is set and onDraw drives the callout itself,
 * advancing its progress fields and invalidating every frame. All of this state lives in fields
 * that the animator callbacks write and onDraw reads.
 */
package com.renvozo.oxygen.selfie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.oxygen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 骨骼视图
 */

public class SkeletonView extends View {
    /**
     * True from the first dot's growth until the last dot has faded. onDraw draws dots only while
     * it is set, and playAnimation refuses to start while it is set.
     */
    private boolean dotsAnimating;
    /**
     * The position in dotOrder of the fill dot that is currently growing. onDraw draws fill dots 0
     * to pulseIndex, and the index stays at the last position once the chain ends.
     */
    private int pulseIndex;
    /**
     * The position in dotOrder of the dot that is currently fading out.
     */
    private int fadeIndex;

    /**
     * Half the height of the arc's bounding oval. The oval's width follows the arm length, but its
     * height is fixed.
     */
    private static final int arcHalfHeight = DeviceUtil.dpToPx(20);

    private static final int strokeWidth = DeviceUtil.dpToPx(3);

    private static final int dotRadius = DeviceUtil.dpToPx(2.5f);

    private static final int tickOffset = DeviceUtil.dpToPx(1.8f);

    private static final int lineLength = DeviceUtil.dpToPx(20);

    private static final int tailLength = DeviceUtil.dpToPx(100);

    private static final int textSize = DeviceUtil.dpToPx(12);

    private static final int textOffset = DeviceUtil.dpToPx(10);

    private static final int highlightStrokeWidth = DeviceUtil.dpToPx(2);

    private static final int textShadowRadius = DeviceUtil.dpToPx(2);

    private static final int edgeMargin = DeviceUtil.dpToPx(10);

    private static final int shadowColorDark = ResourceUtils.getColor(R.color.black_50);
    private static final int shadowColorLight = ResourceUtils.getColor(R.color.black_30);

    private boolean arcEnabled = false;
    private RectF arcBounds = new RectF();
    private Path arcPath = new Path();
    private PointF arcCenter = new PointF();

    private int[] sweepColors = new int[] {Color.parseColor("#ffffff"), Color.parseColor("#55ffffff"), Color.parseColor("#0dffffff"), Color.parseColor("#00ffffff"), Color.parseColor("#00ffffff"), Color
            .parseColor("#ffffff")};
    /**
     * The stops run from 0.5 to 1, so they cover only the second half of the sweep, which starts
     * on the positive x axis and turns clockwise. Angles before 0.5 take the first color.
     */
    private float[] sweepPositions = new float[] {0.5f, 0.52f, 0.54f, 0.59f, 0.95f, 1f};

    private String displayText;
    private Rect bounds;
    private Rect textBounds = new Rect();

    private Path tickPath;
    private Path circlePath;
    private Paint strokePaint;
    private Paint textPaint;

    //实心点的缩放、透明度
    private float[] dotScale = {0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * Per-dot alpha from 0 to 1, indexed by position in dotOrder and lowered to 0 by fadeOutDots.
     */
    private float[] dotAlphas = new float[] {1f, 1f, 1f, 1f, 1f, 1f};

    //轮廓点的透明度、放大
    private float[] outerDotScale = new float[] {0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * The ring after ring i starts once ring i has run this fraction of its 800 ms, that is 0.2 *
     * 800 = 160 ms after ring i starts.
     */
    private final float[] dotDelays = {0f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f};
    private float[] outerDotAlpha = new float[] {0f, 0f, 0f, 0f, 0f, 0f};

    //依次显示的近端点
    private final int[] dotOrder = {3, 9, 2, 10, 8, 11};
    /**
     * A shared output object for getDotPosition, so drawing allocates no points. Each call
     * overwrites it.
     */
    private PointF tmpPoint = new PointF();

    /**
     * Fractions from 0 to 1 of the callout drawn so far: A is the circle, B is the tick line, and
     * C is the text fade-in. Once A is above zero, playAnimation does nothing.
     */
    private float progressA;
    private float progressB;
    private float progressC;

    private Path progressPathA;
    private Path progressPathB;
    /**
     * Measures the combined circle-and-tick path each frame so that partial segments of it can be
     * cut out.
     */
    private PathMeasure pathMeasure;

    private final String defaultText;

    //是不是已识别完成，全部动画展示完毕
    private boolean completing;

    /**
     * dotMinRadius is the fill-dot radius at scale 1. dotMaxRadius is the ring radius at scale 1.
     */
    private static final int dotMinRadius = DeviceUtil.dpToPx(3);
    private static final int dotMaxRadius = DeviceUtil.dpToPx(10);

    private Paint dotFillPaint;
    private Paint dotStrokePaint;
    private static final float outlineWidth = DeviceUtil.dpToPxFloat(0.5f);

    /**
     * Distances that getDotPosition uses to push some dots off their points.
     */
    private static final int offsetSmall = DeviceUtil.dpToPx(20);
    private static final int offsetLarge = DeviceUtil.dpToPx(30);

    /**
     * View-space points built by setPoints. onDraw draws nothing unless there are at least ten.
     * The dots read indices up to 11, and the arc reads index 8.
     */
    private List<PointF> points;

    /**
     * Zero stops all drawing and clears points in onDraw. Other values size the arc.
     */
    private int progress;

    /**
     * Only 0, 90, 180 and 270 are handled. With any other value, setPoints maps every point to (0,
     * 0), and no dot offsets or arc turns are applied.
     */
    private int orientation;

    public SkeletonView(Context context) {
        super(context);
        defaultText = context.getString(R.string.sleife_body_slim_user_guide_tip);
        initPaints();
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultText = context.getString(R.string.sleife_body_slim_user_guide_tip);
        initPaints();
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultText = context.getString(R.string.sleife_body_slim_user_guide_tip);
        initPaints();
    }

    /**
     * 计算两点之间的距离
     */
    private double distance(PointF p1, PointF p2) {
        float dX = Math.abs(p2.x - p1.x);
        float dY = Math.abs(p2.y - p1.y);
        return Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * 获取点的位置：计算近端点
     */
    private PointF getDotPosition(int i, PointF out) {
        PointF position = points.get(i);
        out.set(position.x, position.y);

        //根据角度偏移部分点的位置
        if (orientation == 0) {
            if (i == 2) {
                out.set(position.x, position.y - offsetSmall);
            }
            if (i == 8) {
                out.set(position.x - offsetSmall, position.y - offsetSmall);
            }
            if (i == 10) {
                out.set(position.x - offsetLarge, position.y - offsetSmall);
            }
            if (i == 9) {
                out.set(position.x + offsetSmall, position.y);
            }
            if (i == 11) {
                out.set(position.x + offsetLarge, position.y + offsetLarge);
            }
        } else if (orientation == 90) {
            if (i == 2) {
                out.set(position.x - offsetSmall, position.y);
            }
            if (i == 8) {
                out.set(position.x - offsetSmall, position.y + offsetSmall);
            }
            if (i == 10) {
                out.set(position.x - offsetLarge, position.y + offsetSmall);
            }
            if (i == 9) {
                out.set(position.x, position.y - offsetSmall);
            }
            if (i == 11) {
                out.set(position.x + offsetLarge, position.y - offsetLarge);
            }
        } else if (orientation == 180) {
            if (i == 2) {
                out.set(position.x, position.y + offsetSmall);
            }
            if (i == 8) {
                out.set(position.x + offsetSmall, position.y + offsetSmall);
            }
            if (i == 10) {
                out.set(position.x + offsetLarge, position.y + offsetSmall);
            }
            if (i == 9) {
                out.set(position.x - offsetSmall, position.y);
            }
            if (i == 11) {
                out.set(position.x - offsetLarge, position.y - offsetLarge);
            }
        } else if (orientation == 270) {
            if (i == 2) {
                out.set(position.x + offsetSmall, position.y);
            }
            if (i == 8) {
                out.set(position.x + offsetSmall, position.y - offsetSmall);
            }
            if (i == 10) {
                out.set(position.x + offsetLarge, position.y - offsetSmall);
            }
            if (i == 9) {
                out.set(position.x, position.y + offsetSmall);
            }
            if (i == 11) {
                out.set(position.x - offsetLarge, position.y + offsetLarge);
            }
        }
        return out;
    }

    /**
     * 计算两点的中点
     */
    private PointF midpoint(PointF p1, PointF p2, PointF out) {
        // onDraw always passes arcCenter, so the null return is never reached from there.
        if (out == null) {
            return null;
        }
        out.set((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        return out;
    }

    private void drawDot(Canvas canvas, PointF point, float scale, float alpha, Paint paint) {
        // The 0 to 1 alpha maps to 0 to 255. The overshoot interpolator can push scale past 1, so
        // a dot briefly grows beyond 3 dp.
        paint.setAlpha((int)(255 *  alpha));
        canvas.drawCircle(point.x, point.y, dotMinRadius * scale, paint);
    }

    private void drawOuterDot(Canvas canvas, PointF point, float scale, float alpha, Paint paint) {
        paint.setAlpha((int)(255 *  alpha));
        // Ring scale runs from 0.6 to 1.5 in DotAnimator, which gives radii from 6 to 15 dp.
        canvas.drawCircle(point.x, point.y, dotMaxRadius * scale, paint);
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        textPaint.setTypeface(typeface);

        dotFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dotFillPaint.setColor(Color.WHITE);
        dotFillPaint.setStyle(Paint.Style.FILL);

        dotStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        dotStrokePaint.setColor(Color.WHITE);
        dotStrokePaint.setStyle(Paint.Style.STROKE);
        dotStrokePaint.setStrokeWidth(outlineWidth);

        // defaultText is assigned before initPaints in every constructor, so it is already set
        // here.
        displayText = defaultText;
    }

    /**
     * Grows dotScale[pulseIndex] from 0 to 1 over 300 ms, then restarts itself for the next
     * position until all six have grown. When the third dot's growth ends, pulseIndex becomes 3,
     * so the fourth dot starts growing and the ring chain starts at the same moment.
     */
    private void startDotsAnimation() {
        dotsAnimating = true;
        final ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotScale[pulseIndex] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.setDuration(300);
        va.setInterpolator(new OvershootInterpolator());
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pulseIndex++;
                if (pulseIndex < dotOrder.length) {
                    startDotsAnimation();
                } else {
                    // Clamping back to the last position keeps onDraw's loop from 0 to pulseIndex
                    // inside the six-entry arrays.
                    pulseIndex = dotOrder.length - 1;
                }
                if (pulseIndex == 3) {
                    startOuterDots();
                }
            }
        });
        va.start();
    }

    private void startOuterDots() {
        // Starts ring 0. Each ring then starts the next one itself.
        new DotAnimator(0, dotDelays[1]).start();
    }

    /**
     * Fades one dot at a time over 100 ms each, in dotOrder order, so all six fade in about 600
     * ms. After the last one, it clears dotsAnimating and hands over to the callout.
     */
    private void fadeOutDots() {
        final ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotAlphas[fadeIndex] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.setDuration(100);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeIndex++;
                if (fadeIndex < dotOrder.length) {
                    fadeOutDots();
                } else {
                    fadeIndex = dotOrder.length - 1;
                    dotsAnimating = false;
                    finishAnimation();
                }
            }
        });
        va.start();
    }

    private void finishAnimation() {
        // This flag switches onDraw into the callout branch, which then keeps redrawing itself.
        completing = true;
        invalidate();
    }

    public void playAnimation() {
        // Both guards stop a second call from running overlapping animator chains. The first
        // blocks calls during the dots, and the second blocks calls once the callout has begun.
        if (dotsAnimating) {
            return;
        }
        if (progressA > 0) {
            return;
        }
        startDotsAnimation();
    }

    /**
     * Set this before setPoints, which maps using the current orientation and does not remap
     * later. Nothing is invalidated here.
     */
    public void setOrientation(int degree) {
        this.orientation = degree;
    }

    public void setBounds(@NonNull Rect bounds) {
        // The rectangle is kept by reference, and setPoints reads it when mapping.
        this.bounds = bounds;
        postInvalidate();
    }

    /**
     * pt holds x,y pairs in the 0 to 1 range, relative to bounds. For example, at 90 degrees with
     * bounds 1080 by 1440 and top 100, the pair (0.25, 0.5) maps to x = 1080 * 0.5 = 540 and y =
     * 100 + 1440 - 1440 * 0.25 = 1180. The mapped x adds no left offset.
     */
    public void setPoints(float[] pt) {
        if (pt == null || pt.length == 0) {
            this.points = null;
            // postInvalidate can be called off the UI thread, unlike the invalidate used at the
            // end of this method.
            postInvalidate();
            return;
        }

        if (bounds == null) {
            // Without bounds the call is ignored, and any earlier points stay as they were.
            return;
        }

        if (this.points == null) {
            this.points = new ArrayList<>();
        } else {
            this.points.clear();
        }
        for (int i = 0; i < pt.length; i = i + 2) {
            int ww = bounds.width();
            int wh = bounds.height();
            float x1 = pt[i];
            float y1 = pt[i + 1];
            float x = 0;
            float y = 0;
            if (orientation == 0) {
                x = ww * x1;
                y = bounds.top + wh * y1;
            } else if (orientation == 90) {
                x = ww * y1;
                y = bounds.top + wh - wh * x1;
            } else if (orientation == 180) {
                x = ww - ww * x1;
                y = bounds.top + wh - wh * y1;
            } else if (orientation == 270) {
                x = ww - ww * y1;
                y = bounds.top + wh * x1;
            }
            PointF p = new PointF(x, y);
            this.points.add(p);
        }
        invalidate();
    }

    public void resetText() {
        displayText = defaultText;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress == 0) {
            // Only zero triggers a redraw here, so that drawing stops. Other values take effect on
            // the next redraw from another source.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progress == 0) {
            // Clearing the points here means setPoints must be called again once progress is no
            // longer zero.
            this.points = null;
            return;
        }

        if (points == null || points.size() <= 9) {
            return;
        }

        if (arcEnabled) {
            // 轮廓线

            PointF A = points.get(2);
            PointF B = points.get(3);

            // The arc is sized from the distance between points 2 and 3 and compared against the
            // distance between points 0 and 1.
            double armLength = distance(A, B);

            double botArmLength = distance(points.get(0), points.get(1));
            if (armLength < botArmLength / 2) {
                // This return ends the whole frame, so the dots and callout are not drawn either
                // while the 2-to-3 segment is shorter than half the 0-to-1 segment.
                return;
            }

            double complete = (100f - progress);

            PointF MAB = midpoint(A, B, arcCenter);

            // The radius is armLength * (1 + (100 - progress) / 200). With armLength 200 and
            // progress 40, that gives 200 + 100 * 60 / 100 = 260. At progress 100 the radius
            // equals armLength, so the arc shrinks toward the arm as progress rises.
            int radius = (int)(armLength * 1 + armLength / 2 * complete / 100);
            arcBounds.set(MAB.x - radius,
                    MAB.y - arcHalfHeight,
                    MAB.x + radius,
                    MAB.y + arcHalfHeight);
            arcPath.reset();
            // The three pieces cover 320 to 360, 20 to 200 and 200 to 230 degrees. That leaves
            // open gaps from 0 to 20 and from 230 to 320.
            arcPath.addArc(arcBounds, 320, 40);
            arcPath.addArc(arcBounds, 20, 160);
            arcPath.addArc(arcBounds, 200, 30);

            SweepGradient sweepGradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), sweepColors, sweepPositions);
            strokePaint.setShadowLayer(0, 0, 0, 0);
            strokePaint.setShader(sweepGradient);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setStrokeWidth(strokeWidth);
            double dy = B.y - A.y;
            double dx = B.x - A.x;
            // atan only returns angles between -90 and 90, so the result cannot tell a direction
            // from its opposite. Each orientation branch below adds 180 degrees where needed to
            // pick the intended half-turn.
            double angle = Math.atan(1.0f * dy / dx) / Math.PI * 180;
            if (orientation == 90) {
                if (angle > 0) {
                    angle += 180;
                }
            } else if (orientation == 180) {
                angle += 180;
            } else if (orientation == 270) {
                if (angle < 0) {
                    angle += 180;
                }
            }

            canvas.save();
            canvas.rotate((float) angle, arcBounds.centerX(), arcBounds.centerY());
            // After the rotation, this shifts the arc along the rotated y axis by three quarters
            // of the distance from point 2 to point 8.
            canvas.translate(0f, (float) (distance(A, points.get(8)) / 4 * 3));
            canvas.drawPath(arcPath, strokePaint);
            canvas.restore();
        }

        if (dotsAnimating) {
            // Only dots that have started growing are drawn. The rings are drawn for all six, but
            // they stay invisible at scale 0 and alpha 0 until their animator runs.
            for (int i = 0; i <= pulseIndex; i++) {
                PointF position = getDotPosition(dotOrder[i], tmpPoint);
                drawDot(canvas, position, dotScale[i], dotAlphas[i], dotFillPaint);
            }

            for (int i = 0; i <= dotOrder.length - 1; i++) {
                PointF position = getDotPosition(dotOrder[i], tmpPoint);
                drawOuterDot(canvas, position, outerDotScale[i], outerDotAlpha[i], dotStrokePaint);
            }
        }

        if (completing) {
            strokePaint.setStrokeWidth(highlightStrokeWidth);
            strokePaint.setShader(null);
            PointF position = points.get(3);

            textPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);
            // 文字超出边界时改用另一侧的点并反向绘制
            boolean outOfBounds = false;
            if (orientation == 0) {
                // The text is later drawn in a canvas turned by -orientation around the point, so
                // it runs right, up, left or down on screen for 0, 90, 180 and 270. Each test
                // checks the screen edge in that direction.
                outOfBounds = position.x + lineLength + textBounds.width() > bounds.right - edgeMargin;
            } else if (orientation == 90) {
                outOfBounds = position.y - lineLength - textBounds.width() < bounds.top + edgeMargin;
            } else if (orientation == 180) {
                outOfBounds = position.x - lineLength - textBounds.width() < bounds.left + edgeMargin;
            } else if (orientation == 270) {
                outOfBounds = position.y + lineLength + textBounds.width() > bounds.bottom - edgeMargin;
            }
            if (outOfBounds) {
                // Point 2 is used instead, and the tick and text are mirrored to point the other
                // way.
                position = points.get(2);
            }

            if (circlePath == null) {
                circlePath = new Path();
            }
            circlePath.reset();
            // The circle and the tick are separate contours of one path. PathMeasure measures the
            // circle first, and nextContour then moves it to the tick.
            circlePath.addCircle(position.x, position.y, dotRadius, Path.Direction.CW);

            if (tickPath == null) {
                tickPath = new Path();
            }
            tickPath.reset();
            // The tick starts just outside the dot on a diagonal, rises at 45 degrees out to
            // lineLength, then runs level out to tailLength.
            tickPath.moveTo(position.x + (outOfBounds ? -tickOffset : tickOffset), position.y - tickOffset);
            tickPath.lineTo(position.x + (outOfBounds ? -lineLength : lineLength), position.y - lineLength);
            tickPath.lineTo(position.x + (outOfBounds ? -tailLength : tailLength), position.y - lineLength);
            circlePath.addPath(tickPath);

            if (pathMeasure == null) {
                pathMeasure = new PathMeasure(circlePath, false);
            } else {
                pathMeasure.setPath(circlePath, false);
            }
            // Only one stage advances per frame, by 0.07, so each stage takes 15 frames (14 * 0.07
            // = 0.98, then clamped to 1). The order is circle, then line, then text. Once all
            // three reach 1, each further frame posts a task that hides the view two seconds
            // later.
            if (progressA < 1) {
                progressA += 0.07f;
                if (progressA > 1) {
                    progressA = 1;
                }
            } else if (progressB < 1) {
                progressB += 0.07f;
                if (progressB > 1) {
                    progressB = 1;
                }
            } else if (progressC < 1) {
                progressC += 0.07f;
                if (progressC > 1) {
                    progressC = 1;
                }
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completing = false;
                        setVisibility(GONE);
                    }
                }, 2000);
            }

            if (progressPathA == null) {
                progressPathA = new Path();
            }
            progressPathA.reset();
            // Cuts out the first progressA of the circle. startWithMoveTo keeps the segment from
            // joining onto anything already in the path.
            pathMeasure.getSegment(0, pathMeasure.getLength() * progressA, progressPathA, true);

            if (progressPathB == null) {
                progressPathB = new Path();
            }
            progressPathB.reset();
            pathMeasure.nextContour();
            // After nextContour, getLength returns the tick's length, so progressB applies to the
            // tick alone.
            pathMeasure.getSegment(0, pathMeasure.getLength() * progressB, progressPathB, true);

            canvas.save();
            canvas.rotate(-orientation, position.x, position.y);
            // Each path is drawn twice: first in a dark color with a blurred shadow, then in white
            // without a shadow on top, which gives the white stroke a dark outline.
            strokePaint.setColor(shadowColorDark);
            strokePaint.setShadowLayer(DeviceUtil.dpToPx(2), 0, 0, getResources().getColor(R.color.black_50));
            canvas.drawPath(progressPathA, strokePaint);
            canvas.drawPath(progressPathB, strokePaint);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setShadowLayer(0, 0, 0, 0);
            canvas.drawPath(progressPathA, strokePaint);
            canvas.drawPath(progressPathB, strokePaint);
            if (progressC > 0) {
                textPaint.setShadowLayer(textShadowRadius, 0, 0, shadowColorLight);
                textPaint.setAlpha((int) (progressC * 255));
                // Mirrored text is shifted left by its own width, so it ends where the diagonal
                // ends. The baseline sits half a text size above the level line, and it starts
                // textOffset lower and slides up as progressC rises; at progressC 0.5 it is still
                // 5 dp low.
                canvas.drawText(displayText, position.x + (outOfBounds ? -lineLength : lineLength) + (outOfBounds ? -textBounds.width() : 0),
                        position.y - lineLength - textSize / 2f - textOffset * (1 - progressC),
                        textPaint);
            }
            canvas.restore();
            // Redrawing from inside onDraw is what moves the progress values forward, so the
            // callout's speed depends on the frame rate.
            invalidate();
        }
    }

    /**
     * One ring's pulse. The scale runs from 0.6 to 1.5 over 800 ms. Alpha rises from 0 to 1 while
     * the scale goes from 0.6 to 1, then falls back to 0 by 1.5; for example, a value of 0.8 or
     * 1.25 both give alpha 0.5. Passing its threshold starts the next ring, and the last ring's
     * end starts the fade-out.
     */
    private class DotAnimator {
        private boolean started;
        private int index;
        private float threshold;

        public DotAnimator(int index, float threshold) {
            super();
            this.index = index;
            this.threshold = threshold;
        }

        public void start() {
            final ValueAnimator va = ValueAnimator.ofFloat(0.6f, 1.5f);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    outerDotScale[index] = val;

                    if (val <= 1) {
                        // The dot's growth is added on every update, so the total extra size
                        // depends on how many frames fall below 1.
                        dotScale[index] += 0.02f * val;
                        outerDotAlpha[index] = (val - 0.6f) / (1f - 0.6f);
                    } else {
                        outerDotAlpha[index] = (1.5f - val) / 0.5f;
                    }

                    // started ensures each ring launches only one successor, even though later
                    // updates keep passing the threshold.
                    if (!started && index < dotOrder.length - 1 && animation.getAnimatedFraction() >= threshold) {
                        started = true;
                        new DotAnimator(index + 1, dotDelays[index + 1]).start();
                    }

                    invalidate();
                }
            });
            va.setDuration(800);

            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Only the last ring's end starts the fading, so every ring has been launched
                    // before the dots fade.
                    if (index == dotOrder.length - 1) {
                        fadeOutDots();
                    }
                }
            });

            va.start();
        }
    }
}

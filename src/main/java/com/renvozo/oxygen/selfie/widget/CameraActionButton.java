/*
 * Draws a circular camera shutter button and turns touches into capture events: a quick tap
 * reports a photo, a second tap soon after a release reports a double tap, and a hold of at least
 * one second starts a recording sequence. A touch listener records each press and starts a 16 ms
 * fixed-rate task on a single-thread scheduler. That task sets the recording flag once the hold
 * time has passed and then posts the enlarge animation to the main thread. While enlarged, the
 * host feeds elapsed time through startProgress, which sweeps a progress arc and, at the limit or
 * on a forced stop, runs the shrink animation that ends with onRecordEnd. The release handler, the
 * timer task, both animators and onDraw share volatile flags and the state field, and resetState
 * clears them between presses.
 */
package com.renvozo.oxygen.selfie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvozo.oxygen.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Both drawing modes share one touch, timer and animation path and differ only in onDraw: NORMAL
 * grows an outline circle and fades the camera icon, while BOTTOM draws a ring through animRect
 * and hit-tests touches against the bottom icon.
 */
public class CameraActionButton extends View {

    /**
     * Public ring and circle colours; setMode and the animators switch paints between them.
     */
    public static final int COLOR_PINK = Color.parseColor("#FFFF6384");
    public static final int COLOR_LIGHT_GRAY = Color.parseColor("#ececec");
    public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    public static final int COLOR_BLACK = Color.parseColor("#000000");
    public static final int COLOR_RED = Color.parseColor("#FC4865");

    /**
     * Colour stops for the gradient on the NORMAL-mode progress arc, paired index for index with
     * sweepPositions, which has the same count of eight; the first and last entries are equal, so
     * the gradient meets itself without a jump where it wraps.
     */
    private final int[] sweepColors = {-7942913, -3627526, -1405964, -405816,
            -1854977, -6438145, -10230796, -7942913};
    private final float[] sweepPositions = {0.0f, 0.10f, 0.14f, 0.32f, 0.5f, 0.60f, 0.80f, 1.0f};
    /**
     * Preferred width and height handed to onMeasure, taken from the same dimension as
     * innerRadius, which is half of it.
     */
    private int measureSize;
    /**
     * Outline circle radius at rest; the enlarge animation moves it toward finalOuterRadius and
     * the shrink animation moves it back.
     */
    private int defaultOuterRadius;
    private int finalOuterRadius;
    private int defaultStrokeWidth;
    private int finalStrokeWidth;

    private int currentOuterRadius;
    /**
     * Drawable level for the camera icon during the animations; initDimens overwrites this start
     * value, and the enlarge animation moves it from 10000 to 5000 and the shrink animation moves
     * it back.
     */
    private int currentLevel = 10000;
    /**
     * Icon alpha from 0 to 255 during the animations, faded out while enlarging and back in while
     * shrinking.
     */
    private int currentAlpha = 1;
    private Paint circlePaint;
    private Drawable cameraIcon;

    //长按进度条
    private int progressRingWidth;
    /**
     * Milliseconds that count as a full recording: ProgressTask maps this duration to a full 360
     * degree arc and stops once elapsed time reaches it.
     */
    private long longPressDuration = 10000L;

    /**
     * Drawable state sets pushed to both icons on press and release, so a StateListDrawable can
     * show its pressed image.
     */
    private int[] pressedState = new int[]{android.R.attr.state_pressed};
    private int[] normalState = new int[]{};
    /**
     * Bounds of the bottom icon before scaling; only layoutDrawable fills it, and the BOTTOM-mode
     * hit test maps it through the scale matrix into touchBounds.
     */
    private RectF iconBounds = new RectF();
    private RectF touchBounds = new RectF();

    /**
     * Extra scale applied to the whole drawing about the view centre; onDraw and the BOTTOM-mode
     * hit test both read it, so the touch area follows what is drawn.
     */
    private float scale = 1.0f;
    /**
     * When true, the animators leave circlePaint's colour and alpha alone.
     */
    private boolean fullScreen;

    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setScale(float scale) {
        this.scale = scale;
        postInvalidate();
    }

    /**
     * 长按录制过程监听的接口类
     */
    public static interface CameraButtonListener {

        /**
         * 录制开始
         */
        public void onRecordStart();

        /**
         * 点击过程回调
         */
        public void onButtonTouched();

        /**
         * 长按正在录像中，回调已录制时长
         */
        public void onRecordProgress(long progress);

        /**
         * Called with true from the main thread when the enlarge animation finishes with the press
         * still held, and with false, once per press, when a hold passes the hold time while
         * autoRecord is off.
         */
        public void onLongPressRecord(boolean recording);

        /**
         * 短按回调
         */
        public void onTakePicture();

        /**
         * 双击
         */
        public void onTakePictureWithPanelOpen();

        /**
         * 长按完成后回调
         */
        public void onRecordEnd(float ringProgress);

        /**
         * 能否录制
         */
        public boolean isNormalState();

        /**
         * 无法开始录制
         */
        public void onRecordCancel();

        /**
         * 是否支持录制
         */
        public boolean isActivityAlive();
    }

    /**
     * Drawing mode chosen by setMode; it also selects which icon is hit-tested.
     */
    public static enum ModeEnum {
        NORMAL, BOTTOM
    }

    /**
     * State read by onDraw; the animator start and end callbacks move it from NORMAL to ENLARGING
     * to ENLARGED, then to SHRINKING and back to NORMAL, and resetToNormal forces NORMAL.
     */
    public static enum StateEnum {
        // 正常状态
        NORMAL,
        // 放大中状态
        ENLARGING,
        //已放大状态
        ENLARGED,
        //正在变小状态
        SHRINKING,
    }

    /**
     * Set by the timer thread once the hold time passes and cleared by resetState and at the end
     * of the shrink; volatile because both the timer thread and the main thread read it.
     */
    private volatile boolean recording;
    /**
     * Ensures onLongPressRecord(false) is posted only once per press, and tells the release
     * handler that the press was a long press and must not take a picture.
     */
    private volatile boolean stopNotified;
    /**
     * True from startFrameTimer until the first handleRelease of that press; later releases return
     * early.
     */
    private volatile boolean timerRunning;
    private boolean touchDown;
    /**
     * When true a long hold runs the enlarge and record sequence; when false it only reports
     * onLongPressRecord(false).
     */
    private boolean autoRecord = true;
    /**
     * While true, the touch listener consumes every event except up and cancel, which still run
     * the release handling.
     */
    private boolean interceptTouch = false;
    private CameraButtonListener listener;
    /**
     * Read twice in initDimens: the first value sizes the end rectangle of the BOTTOM ring
     * animation, then it is replaced by the merge dimension, which becomes the ring stroke width
     * reached when enlarged.
     */
    private int recordOuterRadius;

    private int currentStrokeWidth;
    /**
     * Half the difference between the outer and inner circle diameters, for example (80 − 60) / 2
     * = 10 px; it is the starting stroke width of the BOTTOM ring and the inset of outerRect.
     */
    private int defaultRingWidth;
    private ModeEnum mode = ModeEnum.NORMAL;
    private Handler handler;

    private int innerRadius;
    /**
     * outerRect holds the BOTTOM ring path at rest, animRect the path being drawn during an
     * animation, and progressRect the square that the progress arc follows.
     */
    private final RectF outerRect = new RectF();
    private final RectF animRect = new RectF();
    private final RectF progressRect = new RectF();
    private float startTop;
    private float startLeft;
    private float startRight;
    private float startBottom;
    private float endTop;
    private float endLeft;
    private float endRight;
    private float endBottom;
    private float currentTop;
    private float currentLeft;
    private float currentRight;
    private float currentBottom;
    /**
     * The arc starts at −90 degrees, which is twelve o'clock in Canvas angles, and sweeps
     * clockwise by progressSweepAngle.
     */
    private float progressStartAngle;
    private float progressSweepAngle;
    /**
     * Sweep angle saved when recording stops, so onRecordEnd can report it after
     * progressSweepAngle has been zeroed.
     */
    private float recordedSweepAngle;
    private Paint ringPaint;
    private Paint bottomRingPaint;
    private Paint innerPaint;
    /**
     * Copies of the previous down and up events, kept for double-tap detection and recycled when
     * replaced.
     */
    private MotionEvent lastDownEvent;
    private MotionEvent lastUpEvent;
    /**
     * Set on a down that counts as a second tap, and consumed by the next release, which reports
     * onTakePictureWithPanelOpen instead of a photo.
     */
    private boolean doubleTapDetected = false;
    /**
     * Time of the current press, used by FrameTask for the hold check; it is reset when the
     * enlarge animation ends.
     */
    private long pressStartTime;
    private Matrix scaleMatrix;

    public CameraActionButton(Context context) {
        this(context, null);
    }

    /**
     * init runs after the matrix is created and builds the handler, dimensions, paints and touch
     * listener in that order; the paints need the dimensions.
     */
    public CameraActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleMatrix = new Matrix();
        init();
    }


    public void setCameraButtonListener(CameraButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Level 10000 is the highest drawable level. The callback, together with verifyDrawable, lets
     * the icon's own invalidations redraw this view.
     */
    public void setCameraIco(Drawable circleIco) {
        circleIco.setLevel(10000);
        this.cameraIcon = circleIco;
        this.cameraIcon.setCallback(this);
    }

    /**
     * setColor also replaces the alpha, so the inner ring's alpha of 204 is applied again
     * afterwards.
     */
    private void setRingColors(int innerColor, int ringColor) {
        ringPaint.setColor(ringColor);
        innerPaint.setColor(innerColor);
        innerPaint.setAlpha(204);
        invalidate();
    }

    /**
     * Centres the drawable at its intrinsic size, for example a 100 px view and a 60 px icon give
     * left = (100 − 60) / 2 = 20 and right = 80.
     */
    private void layoutDrawable(int w, int h, Drawable circleIco) {
        int left = (w - circleIco.getIntrinsicWidth()) / 2;
        int top = (h - circleIco.getIntrinsicHeight()) / 2;
        int right = left + circleIco.getIntrinsicWidth();
        int bottom = top + circleIco.getIntrinsicHeight();
        circleIco.setBounds(left, top, right, bottom);
        // Only the bottom icon's bounds feed the BOTTOM-mode hit test.
        if (circleIco == bottomCameraIcon) {
            iconBounds.set(left, top, right, bottom);
        }
    }

    /**
     * 判定是否是双击.
     * 分别计算两次点击的焦点.
     * 如果在一定的范围内且在指定的时间内则认为是双击.
     *
     * @param first  第一次点击的焦点
     * @param second 第二次点击的焦点
     * @return true如果是双击.否则false
     */

    private boolean isDoubleTap(MotionEvent first, MotionEvent second) {
        // first is the previous release and second the new press, so the window runs from lifting
        // the finger to touching again, and more than 200 ms fails at once.
        long deltaTime = second.getEventTime() - first.getEventTime();
        if (deltaTime > 200) {
            return false;
        }

        // Coordinates are truncated to whole pixels before the squared distance is compared with
        // 10000, so the taps must land less than 100 px apart; for example, offsets of 60 and 70
        // give 3600 + 4900 = 8500, which passes.
        int deltaX = (int) first.getX() - (int) second.getX();
        int deltaY = (int) first.getY() - (int) second.getY();
        return (deltaX * deltaX + deltaY * deltaY) < 10000;
    }

    /**
     * 开始检测长按时间任务，刷新UI
     */
    private void startFrameTimer(boolean immediately) {
        // resetState first cancels any timer left from a previous press and sets timerStopped, so
        // timerStopped is cleared only after that.
        resetState();
        timerStopped = false;
        touchReleased = false;
        pressStartTime = System.currentTimeMillis();
        // With true, FrameTask waits MIN_HOLD_TIME from pressStartTime before treating the press
        // as a hold; with false it acts on the first tick.
        frameTask.requireHold = immediately;
        // Ticks every 16 ms on the scheduler thread starting at once; the returned future is what
        // cancelFrameTimer cancels.
        timerFuture = scheduler.scheduleAtFixedRate(frameTask, 0, 16,
                TimeUnit.MILLISECONDS);
        timerRunning = true;
    }

    /**
     * View opacity while pressed, restored to 1 on release or cancel.
     */
    private float pressedAlpha = 0.6f;
    /**
     * Base alpha of the outline circle; setNormalStrokeAlpha and the animators scale it.
     */
    private static int NORMAL_STROKE_ALPHA = 100;

    private void init() {
        initHandler();
        initDimens();
        initPaints();
        initTouchListener();
    }


    private void initHandler() {
        // The handler holds only a weak reference to the view, so a queued delayed message does
        // not keep a detached view alive.
        handler = new MainHandler(this);
    }

    private void initDimens() {
        final Resources res = getResources();
        measureSize = res.getDimensionPixelSize(R.dimen.record_inner_circle);
        defaultOuterRadius = res.getDimensionPixelOffset(R.dimen.default_outer_circle) / 2;
        finalOuterRadius = res.getDimensionPixelOffset(R.dimen.final_outer_circle) / 2;

        defaultStrokeWidth = res.getDimensionPixelOffset(R.dimen.default_outer_stroke_width);
        finalStrokeWidth = res.getDimensionPixelOffset(R.dimen.final_outer_stroke_width);

        currentOuterRadius = defaultOuterRadius;
        currentLevel = 1;
        currentAlpha = 255;

        // With measureSize coming from the same dimension, innerRadius is the view centre at its
        // preferred size, and the end rectangle and gradient are centred there.
        innerRadius = res.getDimensionPixelOffset(R.dimen.record_inner_circle) / 2;
        final int bigSize = res.getDimensionPixelOffset(R.dimen.default_outer_circle);
        final int midSize = res.getDimensionPixelOffset(R.dimen.default_outer_circle);
        final int smallSize = res.getDimensionPixelOffset(R.dimen.default_inner_circle);
        defaultRingWidth = (midSize - smallSize) / 2;

        recordOuterRadius = res.getDimensionPixelOffset(R.dimen.record_outer_circle) / 2;
        currentStrokeWidth = defaultRingWidth;

        // Centres a square of the outer-circle size inside the view, and the ring rectangle is
        // inset by the ring width; for example a 100 px view and an 80 px circle give offset 10,
        // and with a ring of 10 the rectangle spans 20 to 80.
        final int offset = (res.getDimensionPixelOffset(R.dimen.record_inner_circle) - bigSize) / 2;
        this.outerRect.top = offset + defaultRingWidth;
        this.outerRect.left = offset + defaultRingWidth;
        this.outerRect.right = bigSize + offset - defaultRingWidth;
        this.outerRect.bottom = bigSize + offset - defaultRingWidth;

        startTop = outerRect.top;
        startLeft = outerRect.left;
        startRight = outerRect.right;
        startBottom = outerRect.bottom;
        // End rectangle for the BOTTOM ring, centred on innerRadius with half-extent
        // recordOuterRadius / 2; for example 50 and 40 give 30 to 70.
        endTop = innerRadius - recordOuterRadius / 2;
        endLeft = innerRadius - recordOuterRadius / 2;
        endRight = innerRadius + recordOuterRadius / 2;
        endBottom = innerRadius + recordOuterRadius / 2;

        this.progressStartAngle = -90;
        this.progressSweepAngle = 0;

        // This replaces the record_outer_circle value only after the end rectangle above has used
        // it; moving this line earlier would change that rectangle.
        recordOuterRadius = res.getDimensionPixelOffset(R.dimen.record_outer_circle_merge) / 2;
        progressRingWidth = res.getDimensionPixelOffset(R.dimen.default_progress_ring_width_merge);

        initProgressRect();
    }

    private void initProgressRect() {
        final int bigSize = getResources().getDimensionPixelOffset(R.dimen.record_inner_circle);
        // A stroke is drawn centred on its path, so the arc square is inset by half the ring
        // width; for example a 100 px view and an 8 px ring give 4 to 96 and keep the stroke
        // inside the view.
        final int offset = bigSize - progressRingWidth / 2;
        this.progressRect.top = progressRingWidth / 2;
        this.progressRect.left = progressRingWidth / 2;
        this.progressRect.right = offset;
        this.progressRect.bottom = offset;
    }

    private void initPaints() {
        // Draws this view in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bottomRingPaint = new Paint();
        bottomRingPaint.setColor(COLOR_BLACK);
        bottomRingPaint.setAntiAlias(true);
        bottomRingPaint.setStrokeWidth(progressRingWidth);
        bottomRingPaint.setStyle(Paint.Style.STROKE);
        bottomRingPaint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep gradient is centred at (innerRadius, innerRadius), the view centre at
        // preferred size; the cap set on the next line replaces the ROUND cap set just above.
        bottomRingPaint.setShader(new SweepGradient(innerRadius, innerRadius, sweepColors, sweepPositions));
        bottomRingPaint.setStrokeCap(Paint.Cap.BUTT);

        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setDither(true);
        innerPaint.setColor(COLOR_WHITE);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(currentStrokeWidth);
        // innerPaint is the BOTTOM ring; its width starts at currentStrokeWidth and is changed by
        // the animators.
        innerPaint.setAlpha(204);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(COLOR_PINK);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(progressRingWidth);

        circlePaint = new Paint();
        circlePaint.setColor(COLOR_WHITE);
        circlePaint.setStrokeWidth(defaultStrokeWidth);
        circlePaint.setAntiAlias(true);
        // The outline circle starts at NORMAL_STROKE_ALPHA; the animators fade it and restore it.
        circlePaint.setAlpha(NORMAL_STROKE_ALPHA);
        circlePaint.setStyle(Paint.Style.STROKE);
    }

    private ScheduledFuture<?> timerFuture;
    /**
     * One worker thread runs FrameTask; onDetachedFromWindow shuts it down and onAttachedToWindow
     * replaces it.
     */
    private ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * Set by resetState; FrameTask and the enlarge end callback both stop when it is true.
     */
    private volatile boolean timerStopped = false;
    /**
     * Set after ProgressTask finishes a recording on its own, so the following release neither
     * reports a tap nor resets again.
     */
    private volatile boolean longPressCompleted;
    /**
     * Set by every release; the enlarge end callback checks it so a finger already lifted does not
     * enter ENLARGED.
     */
    private volatile boolean touchReleased = false;

    private void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // performClick on each up lets click and accessibility handling see the tap before
                // the custom handling below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                int action = event.getActionMasked();
                // While intercepting, all other actions are consumed with no effect, but up and
                // cancel still reach the release code, so a press that was already running ends
                // cleanly.
                if (interceptTouch && !(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    return true;
                }
                if (!interceptTouch && mode == ModeEnum.BOTTOM) {
                    // Down and up are hit-tested here, while moves and cancels are not, so a
                    // finger sliding off the icon does not end the press.
                    if (action != MotionEvent.ACTION_BUTTON_PRESS && action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_MOVE) {
                        if (scaleMatrix != null) {
                            scaleMatrix.reset();
                        } else {
                            scaleMatrix = new Matrix();
                        }

                        // Scales the icon bounds about the view centre by the same factor onDraw
                        // uses; for example scale 1.2 on a 50 px icon gives a 60 px hit area.
                        scaleMatrix.setScale(scale, scale, getWidth() / 2, getHeight() / 2);
                        if (touchBounds == null) {
                            touchBounds = new RectF(iconBounds);
                        } else {
                            touchBounds.set(iconBounds);
                        }
                        scaleMatrix.mapRect(touchBounds);

                        // A touch outside the scaled icon restores the look and releases any
                        // running press; returning false for a down means the view gets no more
                        // events from that gesture.
                        if (!touchBounds.contains(event.getX(), event.getY())) {
                            setAlpha(1f);
                            setDrawableState(normalState);
                            handleRelease();
                            return false;
                        }
                    }
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (listener != null) {
                            listener.onButtonTouched();
                        }
                        setAlpha(pressedAlpha);
                        setDrawableState(pressedState);
                        // Every press starts the timer with the one-second hold required; taps and
                        // holds are told apart later by FrameTask and handleRelease.
                        startFrameTimer(true);

                        // When this press follows the last release closely enough, no delayed
                        // short click is queued and the release reports a double tap; the earlier
                        // tap was already reported as a photo on its own release.
                        if (lastUpEvent != null && lastDownEvent != null && isDoubleTap(lastUpEvent, event)) {
                            doubleTapDetected = true;
                        } else {
                            // Backup short click after 300 ms; MainHandler ignores it while a
                            // finger is down, and the release paths that report a tap themselves
                            // remove it first.
                            handler.sendEmptyMessageDelayed(MSG_SHORT_CLICK, SHORT_CLICK_DELAY);
                        }

                        touchDown = true;
                        if (lastDownEvent != null) {
                            lastDownEvent.recycle();
                        }
                        // The event passed in is recycled by the system after dispatch, so a copy
                        // is kept and the previous copy goes back to the pool.
                        lastDownEvent = MotionEvent.obtain(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchDown = false;
                        if (lastUpEvent != null) {
                            lastUpEvent.recycle();
                        }
                        lastUpEvent = MotionEvent.obtain(event);
                    // Up has no break and falls into cancel, so both restore the opacity and
                    // drawable state and run handleRelease.
                    case MotionEvent.ACTION_CANCEL:
                        setAlpha(1f);
                        setDrawableState(normalState);
                        handleRelease();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * cancel(true) may interrupt a tick that is running; the future is kept, so calling this again
     * is harmless.
     */
    private void cancelFrameTimer() {
        if (timerFuture != null) {
            timerFuture.cancel(true);
        }
    }

    private void resetState() {
        touchReleased = false;
        progressTask.elapsedMillis = 0;
        // Marks the timer stopped before cancelling it, so a tick already running, or an enlarge
        // that has not ended yet, sees the flag and stops.
        timerStopped = true;
        longPressCompleted = false;
        recording = false;
        progressSweepAngle = 0;
        frameTask.enlargeStarted = false;
        stopNotified = false;
        cancelFrameTimer();
    }

    private static final int SHORT_CLICK_DELAY = 300;
    private static final int MSG_SHORT_CLICK = 3;

    private void handleRelease() {
        touchReleased = true;
        // A release counts once per press: a hit-test release and a later up or cancel in the same
        // press do nothing the second time.
        if (!timerRunning) {
            return;
        }
        timerRunning = false;
        if (autoRecord) {
            cancelFrameTimer();
            if (listener != null) {
                // A recording was underway: the enlarge is stopped, the current sweep is saved for
                // onRecordEnd, and the shrink is posted; no picture is taken.
                if (recording) {
                    handler.removeMessages(MSG_SHORT_CLICK);
                    if (enlargeAnimator != null) {
                        enlargeAnimator.cancel();
                    }
                    recordedSweepAngle = progressSweepAngle;
                    post(shrinkRunnable);
                } else if (!longPressCompleted) {
                    // A press shorter than the hold time is a tap, reported either as a double tap
                    // or as a short press.
                    resetState();
                    if (doubleTapDetected) {
                        if (listener != null) {
                            handler.removeMessages(MSG_SHORT_CLICK);
                            listener.onTakePictureWithPanelOpen();
                        }
                        doubleTapDetected = false;
                    } else {
                        handler.removeMessages(MSG_SHORT_CLICK);
                        onShortPress();
                    }

                }
            }
            // These run on every first release, even without a listener, so the next press starts
            // with no arc and no completed flag.
            longPressCompleted = false;
            progressSweepAngle = 0;
            postInvalidate();
        } else {
            // A long press was already reported through onLongPressRecord(false), so the release
            // only clears state and takes no picture.
            if (stopNotified) {
                timerRunning = false;
                resetState();
                return;
            }
            resetState();
            if (doubleTapDetected) {
                if (listener != null) {
                    listener.onTakePictureWithPanelOpen();
                }
                doubleTapDetected = false;
            } else {
                handler.removeMessages(MSG_SHORT_CLICK);
                onShortPress();
            }
        }
    }

    /**
     * 短按触发的逻辑
     */
    private void onShortPress() {
        if (listener != null) {
            listener.onTakePicture();
        }
    }

    /**
     * Both icons get the same state; either may be null.
     */
    private void setDrawableState(int[] state) {
        if (cameraIcon != null) {
            cameraIcon.setState(state);
        }
        if (bottomCameraIcon != null) {
            bottomCameraIcon.setState(state);
        }
    }

    /**
     * Forces the drawing back to rest; flags, the timer and the animators are left as they are.
     */
    public void resetToNormal() {
        state = StateEnum.NORMAL;
        postInvalidate();
    }

    public void setLongPressDuration(long longPressDuration) {
        this.longPressDuration = longPressDuration;
    }

    /**
     * Drives the progress arc from the caller's thread: progress is the elapsed milliseconds, and
     * force ends the recording at this value.
     */
    public void startProgress(long progress, boolean force) {
        this.progressTask.forceStop = force;
        this.progressTask.elapsedMillis = progress;
        this.progressTask.run();
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public StateEnum getState() {
        return state;
    }

    /**
     * Handles only the delayed short click, and only when the view is still reachable and no
     * finger is down.
     */
    private static class MainHandler extends Handler {

        WeakReference<CameraActionButton> ownerRef;

        private MainHandler(CameraActionButton owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraActionButton owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            if (msg.what == MSG_SHORT_CLICK && !owner.touchDown) {
                owner.onShortPress();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdownNow stops the worker thread and drops any queued ticks when the view leaves the
        // window.
        scheduler.shutdownNow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach keeps the executor made at construction; a new one is made only after a
        // detach shut the old one down.
        if (scheduler.isShutdown()) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    /**
     * Does nothing unless the recording flag is set; it converts elapsed time into the arc angle
     * and finishes the recording when elapsed time reaches longPressDuration or a forced stop is
     * asked for.
     */
    private class ProgressTask implements Runnable {

        boolean forceStop;
        long elapsedMillis;

        @Override
        public void run() {
            if (recording) {
                // For example, 2500 ms of a 10000 ms limit gives 0.25 and a 90 degree sweep;
                // values past the limit make the sweep go past 360 here, and only the reported
                // time is capped.
                float progress = elapsedMillis * 1.0f / longPressDuration;
                progressSweepAngle = 360 * progress;
                postInvalidate();
                if (listener != null) {
                    if (elapsedMillis > longPressDuration) {
                        elapsedMillis = longPressDuration;
                    }
                    listener.onRecordProgress(elapsedMillis);
                }
                // resetState clears the recording flag at once, so later startProgress calls do
                // nothing; the rest runs through post on the main thread, where shrinkRunnable is
                // called directly.
                if (forceStop || progress >= 1f) {
                    recordedSweepAngle = progressSweepAngle;
                    resetState();
                    if (listener != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordProgress(longPressDuration);
                                longPressCompleted = true;
                                progressSweepAngle = 0f;
                                postInvalidate();
                                shrinkRunnable.run();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Milliseconds a press must last before FrameTask treats it as a hold.
     */
    private static final int MIN_HOLD_TIME = 1000;
    private ProgressTask progressTask = new ProgressTask();

    private class FrameTask implements Runnable {

        /**
         * requireHold is set by startFrameTimer; enlargeStarted, cleared by resetState, keeps the
         * enlarge from being posted twice.
         */
        boolean requireHold = true;
        boolean enlargeStarted;

        @Override
        public void run() {
            // Runs on the scheduler thread, so every listener call below is posted to the main
            // thread except isActivityAlive and isNormalState, which are called here.
            if (timerStopped) {
                return;
            }
            if (listener == null || !listener.isActivityAlive()) {
                return;
            }
            if (!recording) {
                long pressedTime = (System.currentTimeMillis() - pressStartTime);
                // For example, with the hold required, a press 980 ms old waits and the tick about
                // 16 ms later passes; with it not required the first tick passes.
                if (!requireHold || (pressedTime >= MIN_HOLD_TIME)) {
                    if (!autoRecord) {
                        // Without autoRecord the timer keeps ticking after this, and stopNotified
                        // makes sure the notice is posted once.
                        if (listener != null && !stopNotified) {
                            stopNotified = true;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onLongPressRecord(false);
                                    }
                                }
                            });
                        }
                    } else {
                        // Only sets the flag; the enlarge is posted on the next tick by the branch
                        // below, about 16 ms later.
                        recording = true;
                    }
                }
            } else {
                // Either way the timer is cancelled, so no more ticks happen after this decision;
                // the enlarge and ProgressTask take over.
                if (recording && !enlargeStarted) {
                    if (listener != null && !listener.isNormalState()) {
                        // onRecordBlocked is posted because this runs off the main thread; the
                        // timer is then cancelled so it is posted only once.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRecordCancel();
                            }
                        });
                        cancelFrameTimer();
                    } else {
                        if (autoRecord) {
                            post(enlargeRunnable);
                            enlargeStarted = true;
                        }
                        cancelFrameTimer();
                    }
                }
            }
        }
    }

    private final FrameTask frameTask = new FrameTask();

    /**
     * Scales the base alpha by a fraction; for example 0.5 gives 50.
     */
    public void setNormalStrokeAlpha(float alpha) {
        if (circlePaint != null) {
            circlePaint.setAlpha((int) (alpha * NORMAL_STROKE_ALPHA));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layerCount = -1;
        // A scale other than 1 draws everything into an offscreen layer scaled about the centre,
        // and the layer is restored at the end.
        if (scale != 1) {
            int width = getRight();
            int height = getBottom();
            layerCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        }
        super.onDraw(canvas);
        if (mode == ModeEnum.NORMAL) {
            // The NORMAL branch shows a resting circle and icon, grows the circle while fading the
            // icon, then shows only the large circle and the gradient progress arc.
            if (state == StateEnum.NORMAL) {
                cameraIcon.setLevel(10000);
                cameraIcon.setAlpha(255);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, defaultOuterRadius, circlePaint);
                if (cameraIcon != null) {
                    cameraIcon.draw(canvas);
                }
            } else if (state == StateEnum.ENLARGING) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentOuterRadius, circlePaint);
                cameraIcon.setLevel(currentLevel);
                cameraIcon.setAlpha(currentAlpha);
                cameraIcon.draw(canvas);
            } else if (state == StateEnum.ENLARGED) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, finalOuterRadius, circlePaint);
                canvas.drawArc(progressRect, progressStartAngle, progressSweepAngle, false, bottomRingPaint);
            } else if (state == StateEnum.SHRINKING) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentOuterRadius, circlePaint);
                cameraIcon.setLevel(currentLevel);
                cameraIcon.setAlpha(currentAlpha);
                cameraIcon.draw(canvas);
            }
        } else if (mode == ModeEnum.BOTTOM) {
            // In BOTTOM mode only the resting state shows the bottom icon; the other states draw
            // the ring path in animRect, with the progress arc over it once enlarged.
            if (state == StateEnum.NORMAL) {
                cameraIcon.setLevel(10000);
                cameraIcon.setAlpha(255);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, defaultOuterRadius, circlePaint);
                if (bottomCameraIcon != null) {
                    bottomCameraIcon.draw(canvas);
                }
            } else if (state == StateEnum.ENLARGING) {
                canvas.drawArc(animRect, 0, 360f, false, innerPaint);
            } else if (state == StateEnum.ENLARGED) {
                canvas.drawArc(animRect, 0, 360f, false, innerPaint);
                canvas.drawArc(progressRect, progressStartAngle, progressSweepAngle, false, ringPaint);
            } else if (state == StateEnum.SHRINKING) {
                canvas.drawArc(animRect, 0, 360f, false, innerPaint);
            }
        }
        // saveLayer returned the count before the layer was pushed, and restoreToCount drops the
        // layer and the scale together.
        if (scale != 1 && layerCount >= 1) {
            canvas.restoreToCount(layerCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for measureSize in each dimension, clipped by the parent's specs.
        final int w = resolveSizeAndState(measureSize, widthMeasureSpec, 0xffffff);
        final int h = resolveSizeAndState(measureSize, heightMeasureSpec, 0xffffff);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Icons are centred again on each size change, which also updates iconBounds for the hit
        // test.
        if (cameraIcon != null) {
            layoutDrawable(w, h, cameraIcon);
        }
        if (bottomCameraIcon != null) {
            layoutDrawable(w, h, bottomCameraIcon);
        }
    }

    /**
     * Icon used in BOTTOM mode, drawn at rest, given the pressed state, and defining the touch
     * area.
     */
    private StateListDrawable bottomCameraIcon;

    public void setBottomCameraIco(StateListDrawable circleIco) {
        if (bottomCameraIcon != null) {
            // A replacement takes the old icon's bounds, so it is placed correctly before the next
            // onSizeChanged.
            circleIco.setBounds(bottomCameraIcon.getBounds());
        }
        this.bottomCameraIcon = circleIco;
        bottomCameraIcon.setCallback(this);
    }

    public void setFullScreen(boolean full) {
        fullScreen = full;
        postInvalidate();
    }

    /**
     * Turning interception on clears press and recording flags and stops the timer; turning it off
     * changes only the flag.
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        if (interceptTouchEvent) {
            resetState();
        }
        this.interceptTouch = interceptTouchEvent;
    }

    /**
     * BOTTOM uses a red inner ring and a pink arc as wide as the resting ring; NORMAL uses white
     * and the wider progress width.
     */
    public void setMode(ModeEnum mode) {
        this.mode = mode;
        if (mode == ModeEnum.BOTTOM) {
            setRingColors(COLOR_RED, COLOR_PINK);
            ringPaint.setStrokeWidth(defaultRingWidth);
        } else if (mode == ModeEnum.NORMAL) {
            setRingColors(COLOR_WHITE, COLOR_PINK);
            ringPaint.setStrokeWidth(progressRingWidth);
        }
        invalidate();
    }

    /**
     * Milliseconds for both the enlarge and the shrink animation.
     */
    private static final int ENLARGE_ANIMATION_DURATION = 300;
    private StateEnum state = StateEnum.NORMAL;
    private ValueAnimator enlargeAnimator;
    private ValueAnimator shrinkAnimator;

    /**
     * Posted to the main thread by FrameTask and builds its animator on first use; the animator
     * goes from 0 to 1 linearly, and each update places every drawn value between its rest and
     * enlarged value.
     */
    private final Runnable enlargeRunnable = new Runnable() {
        @Override
        public void run() {
            if (enlargeAnimator == null) {
                enlargeAnimator = ValueAnimator.ofFloat(0, 1f);
                enlargeAnimator.setDuration(ENLARGE_ANIMATION_DURATION);
                enlargeAnimator.setInterpolator(new LinearInterpolator());
                enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        // At progress 0.5 the radius sits halfway between default and final, the
                        // icon level is 10000 − 2500 = 7500, and the icon alpha is 255 − 127.5,
                        // truncated to 127.
                        currentOuterRadius = (int) ((finalOuterRadius - defaultOuterRadius) * progress + defaultOuterRadius);
                        circlePaint.setStrokeWidth((finalStrokeWidth - defaultStrokeWidth) * progress + defaultStrokeWidth);
                        currentLevel = (int) (10000 - 5000 * progress);
                        currentAlpha = (int) (255 - 255 * progress);
                        if (!fullScreen) {
                            circlePaint.setAlpha((int) (NORMAL_STROKE_ALPHA * progress));
                        }
                        // The BOTTOM ring widens from defaultRingWidth to the merge value of
                        // recordOuterRadius while animRect moves from the rest rectangle to the
                        // end rectangle.
                        currentStrokeWidth = (int) ((recordOuterRadius - defaultRingWidth) * progress + defaultRingWidth);
                        innerPaint.setStrokeWidth(currentStrokeWidth);
                        currentLeft = (endLeft - startLeft) * progress + startLeft;
                        currentTop = (endTop - startTop) * progress + startTop;
                        currentRight = (endRight - startRight) * progress + startRight;
                        currentBottom = (endBottom - startBottom) * progress + startBottom;
                        animRect.left = currentLeft;
                        animRect.top = currentTop;
                        animRect.right = currentRight;
                        animRect.bottom = currentBottom;
                        invalidate();
                    }
                });
                enlargeAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A release or reset during the animation, including the cancel from
                        // handleRelease, stops it here, so ENLARGED and onLongPressRecord(true)
                        // happen only while the press is still held.
                        if (touchReleased || timerStopped) {
                            return;
                        }
                        // The press time is reset when recording starts.
                        pressStartTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onLongPressRecord(true);
                        }
                        state = StateEnum.ENLARGED;
                        cancelFrameTimer();
                        currentOuterRadius = finalOuterRadius;
                        circlePaint.setStrokeWidth(finalStrokeWidth);
                        currentLevel = 5000;
                        currentAlpha = 0;
                        invalidate();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The outline turns light gray and starts invisible, then fades in with
                        // progress unless fullScreen is on.
                        if (!fullScreen) {
                            circlePaint.setColor(COLOR_LIGHT_GRAY);
                            circlePaint.setAlpha(0);
                        }
                        setAlpha(1f);
                        state = StateEnum.ENLARGING;
                        if (listener != null) {
                            listener.onRecordStart();
                        }
                        invalidate();
                    }
                });
            }
            if (shrinkAnimator != null) {
                shrinkAnimator.cancel();
            }
            // Cancelling first restarts the animation from 0 if it is already running; the shrink
            // is cancelled too, so the two never run together.
            enlargeAnimator.cancel();
            enlargeAnimator.start();
        }
    };


    /**
     * Reverses the enlarge: every value goes from its enlarged value back to rest, and the end
     * callback reports onRecordEnd and returns the state to NORMAL.
     */
    private final Runnable shrinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (shrinkAnimator == null) {
                shrinkAnimator = ValueAnimator.ofFloat(0, 1f);
                shrinkAnimator.setDuration(ENLARGE_ANIMATION_DURATION);
                shrinkAnimator.setInterpolator(new LinearInterpolator());
                shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (float) animation.getAnimatedValue();
                        // At progress 0.25 the radius is a quarter of the way back to default, the
                        // icon level is 5000 + 1250 = 6250, and the icon alpha is 63.
                        currentOuterRadius = (int) ((defaultOuterRadius - finalOuterRadius) * progress + finalOuterRadius);
                        circlePaint.setStrokeWidth((defaultStrokeWidth - finalStrokeWidth) * progress + finalStrokeWidth);
                        currentLevel = (int) (5000 + progress * 5000);
                        currentAlpha = (int) (255 * progress);
                        if (!fullScreen) {
                            circlePaint.setAlpha((int) (NORMAL_STROKE_ALPHA - NORMAL_STROKE_ALPHA * progress));
                        }
                        // The BOTTOM ring narrows from the merge width back to defaultRingWidth
                        // while animRect returns to the rest rectangle.
                        currentStrokeWidth = (int) ((defaultRingWidth - recordOuterRadius) * progress + recordOuterRadius);
                        innerPaint.setStrokeWidth(currentStrokeWidth);
                        currentLeft = (startLeft - endLeft) * progress + endLeft;
                        currentTop = (startTop - endTop) * progress + endTop;
                        currentRight = (startRight - endRight) * progress + endRight;
                        currentBottom = (startBottom - endBottom) * progress + endBottom;
                        animRect.left = currentLeft;
                        animRect.top = currentTop;
                        animRect.right = currentRight;
                        animRect.bottom = currentBottom;
                        invalidate();
                    }
                });
                shrinkAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The outline's white colour and base alpha come back only when not
                        // fullScreen, matching the enlarge start, which also skipped them then.
                        if (!fullScreen) {
                            circlePaint.setColor(COLOR_WHITE);
                            circlePaint.setAlpha(NORMAL_STROKE_ALPHA);
                        }
                        // Clears the recording flag before notifying, so a ProgressTask run after
                        // onRecordEnd does nothing.
                        cancelFrameTimer();
                        recording = false;
                        state = StateEnum.NORMAL;
                        if (listener != null) {
                            // Reports the sweep angle captured when recording ended, in degrees,
                            // not as a fraction.
                            listener.onRecordEnd(recordedSweepAngle);
                        }
                        currentOuterRadius = defaultOuterRadius;
                        circlePaint.setStrokeWidth(defaultStrokeWidth);
                        currentLevel = 10000;
                        currentAlpha = 255;
                        invalidate();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        state = StateEnum.SHRINKING;
                    }
                });
            }
            // Stops any enlarge still running, then restarts the shrink from 0 so a repeat call
            // starts over.
            if (enlargeAnimator != null) {
                enlargeAnimator.cancel();
            }
            shrinkAnimator.cancel();
            shrinkAnimator.start();
        }
    };

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting both icons lets their animations and state changes invalidate this view
        // through the callbacks set on them.
        return who == cameraIcon || who == bottomCameraIcon || super.verifyDrawable(who);
    }
}

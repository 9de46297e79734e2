/*
 * Drives camera focus and metering from three sources: preview start, taps and detected faces.
 * Each source has its own Action and a numeric priority (1 preview, 2 face lost, 3 face, 4 touch).
 * Every request goes through startAutoFocus or startMetering, which map a view point into the
 * camera's -1000..1000 area space, call the camera and store the priority. While focusLocked is
 * set, a request whose priority is below the stored one is refused. A tap sets that lock and
 * schedules an unlock message on a main-looper Handler after touchFocusDelay, and the camera's
 * focus callbacks are forwarded to a FocusViewCallback widget using focusViewRect.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.ComponentHost;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.camera.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manage all events that are involved in focusing, metering.
 */
public class MTCameraFocusManager extends CameraComponent implements Handler.Callback {


    public enum Action {
        NONE, FOCUS_ONLY, METERING_ONLY, FOCUS_AND_METERING
    }

    public interface FocusViewCallback {

        void onFocusCanceled();

        void onFocusStart(@NonNull Rect region);

        void onFocusSuccess(@NonNull Rect region);

        void onFocusFailed(@NonNull Rect region);
    }

    private static final String TAG = "MTCameraFocusManager";
    /**
     * The Message.what value that handleMessage treats as the delayed unlock; lockFocus removes
     * pending ones before posting, so only the latest delay counts.
     */
    private static final int MESSAGE_ID_UNLOCK_FOCUS = 23424;

    //当前参与聚焦的Action的优先级
    private int focusPriority = 0;
    private boolean autoFocusEnabled = true;

    private boolean focusSucceeded;
    private boolean focusInProgress;

    /**
     * Last focus point, normalized to 0..1 of the display bounds and rotated by getRotationOffset;
     * written by updateFocusPoint.
     */
    private final PointF focusPoint = new PointF(0.0F, 0.0F);

    //锁定聚焦和测光
    private final AtomicBoolean focusLocked = new AtomicBoolean(false);

    /**
     * Preview rectangle in view pixels. Its origin makes points preview-relative, and its size
     * feeds the view-to-camera area mapping.
     */
    private final Rect previewBounds = new Rect();
    /**
     * Display rectangle, used for the preview-ready focus point (its center) and for normalizing
     * focusPoint.
     */
    private final Rect displayBounds = new Rect();

    /**
     * 本次聚焦是否显示聚焦框
     */
    private boolean showFocusView;

    /**
     * 聚焦框显示区域
     */
    private final Rect focusViewRect = new Rect();

    /**
     * 回调聚焦框UI接口
     */
    private FocusViewCallback focusViewCallback;

    /**
     * ============================== Fields for Preview Auto Focus ==============================
     */
    @NonNull
    private Action previewFocusAction = Action.NONE;
    private boolean previewShowFocusView = true;
    private boolean previewFocusEnabled = true;

    /**
     * ================================ Fields for Touch Auto Focus ==============================
     */
    @NonNull
    private Action touchAction = Action.FOCUS_AND_METERING;
    private boolean touchShowFocusView = true;
    private boolean touchFocusEnabled = true;

    /**
     * ================================ Fields for Face Auto Focus ==============================
     */
    @NonNull
    private Action faceAction = Action.NONE;
    private boolean faceShowFocusView = false;
    private boolean faceDetected = false;
    private boolean faceFocusEnabled = true;

    /**
     * Time of the last startAutoFocus call; handleFaceRects compares the time since then with
     * faceFocusDelay.
     */
    private long lastFocusTime;
    /**
     * Set by startAutoFocus and cleared when handleFaceRects schedules face metering. While it is
     * set, resetFaceFocus does nothing.
     */
    private boolean focusRequested;
    private final Rect lastFaceRect = new Rect();

    /**
     * Long.MIN_VALUE marks that no face metering is current; resetFaceFocus tests for it before
     * measuring elapsed time.
     */
    private long lastFaceTime = Long.MIN_VALUE;

    private long touchFocusDelay = 3000L;
    private long faceFocusDelay = 5000L;

    /**
     * Keeps startMetering from clearing the metering areas again while they are already cleared.
     */
    private boolean meteringCleared;

    /**
     * View size in pixels. It sets the focus and metering region size, the face movement threshold
     * and the focus frame size.
     */
    private int viewWidth;
    private int viewHeight;

    @IdRes
    private int focusViewId;

    /**
     * Collects construction settings. Only the focus view id, preview action and touch action have
     * setters, so face action and both delays keep these defaults; face settings can be changed
     * afterwards through setFaceAction.
     */
    public static class FocusManagerBuilder {

        @IdRes
        private int focusViewId;
        private int viewWidth;
        private int viewHeight;

        @NonNull
        private Action focusAction = Action.NONE;
        private boolean focusShowFlag = true;

        @NonNull
        private Action faceAction = Action.NONE;
        private boolean faceShowFlag = false;

        @NonNull
        private Action touchAction = Action.FOCUS_AND_METERING;
        private boolean touchShowFlag = true;

        private long focusDelay = 3000L;
        private long faceFocusDelay = 5000L;

        public FocusManagerBuilder(int viewWidth, int viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }

        public FocusManagerBuilder setFocusViewId(@IdRes int focusViewId) {
            this.focusViewId = focusViewId;
            return this;
        }

        public FocusManagerBuilder setFocusAction(Action action, boolean showFocusViews) {
            focusAction = action;
            focusShowFlag = showFocusViews;
            return this;
        }

        public MTCameraFocusManager build() {
            return new MTCameraFocusManager(this);
        }

        public FocusManagerBuilder setTouchAction(@NonNull Action action, boolean showFocusViews) {
            touchAction = action;
            touchShowFlag = showFocusViews;
            return this;
        }

    }

    /**
     * Copies every builder value; the delays come out as 3000 ms for touch and 5000 ms for face.
     */
    private MTCameraFocusManager(FocusManagerBuilder builder) {

        focusViewId = builder.focusViewId;
        viewWidth = builder.viewWidth;
        viewHeight = builder.viewHeight;

        previewFocusAction = builder.focusAction;
        previewShowFocusView = builder.focusShowFlag;

        faceAction = builder.faceAction;
        faceShowFocusView = builder.faceShowFlag;

        touchAction = builder.touchAction;
        touchShowFocusView = builder.touchShowFlag;

        touchFocusDelay = builder.focusDelay;
        faceFocusDelay = builder.faceFocusDelay;
    }

    /**
     * Builds the mapping from camera area space to preview pixels and returns its inverse. Camera
     * coordinates span -1000..1000, so after optional horizontal mirroring and rotation they are
     * scaled by size/2000 and moved to the preview center. Example with width 1080, height 1920,
     * no mirror and rotation 0: preview point (540, 960) maps back to (0, 0), and (1080, 1920)
     * maps to (1000, 1000).
     */
    private Matrix createInverseMatrix(boolean mirror, int rotation, int width, int height) {
        Matrix matrix = new Matrix();
        Matrix invert = new Matrix();
        matrix.setScale(mirror ? -1.0F : 1.0F, 1.0F);
        matrix.postRotate(rotation);
        matrix.postScale(width / 2000.0F, height / 2000.0F);
        matrix.postTranslate(width / 2.0F, height / 2.0F);
        matrix.invert(invert);
        return invert;
    }

    /**
     * Turns a box around a preview-relative point into one camera Area with the given weight;
     * width and height here are half extents.
     */
    private MTCamera.Area buildFocusArea(int viewX, int viewY, int width, int height, int weight, @NonNull MTCamera.CameraInfo info) {
        final RectF rectF = new RectF();
        rectF.left = viewX - width;
        rectF.top = viewY - height;
        rectF.right = viewX + width;
        rectF.bottom = viewY + height;

        final Rect area = new Rect();
        final Matrix invertMatrix = createInverseMatrix(info.getFacing() == MTCamera.Facing.FRONT, info.getOrientation(), previewBounds.width(), previewBounds.height());
        invertMatrix.mapRect(rectF);
        rectF.round(area);

        // Slides the rectangle back inside -1000..1000 without resizing it. Example: a left edge
        // of -1100 gives dx = 100, which moves both edges right by 100.
        final Rect validArea = new Rect(-1000, -1000, 1000, 1000);
        int dx = 0, dy = 0;
        if (area.left < validArea.left) {
            dx = validArea.left - area.left;
        } else if (area.right > validArea.right) {
            dx = validArea.right - area.right;
        }
        if (area.top < validArea.top) {
            dy = validArea.top - area.top;
        } else if (area.bottom > validArea.bottom) {
            dy = validArea.bottom - area.bottom;
        }
        area.offset(dx, dy);
        return new MTCamera.Area(weight, area);
    }

    /**
     * Same mapping and shift as buildFocusArea, but returns a one-element list with weight 1;
     * startAutoFocus uses it for focus areas.
     */
    private List<MTCamera.Area> buildFocusAreas(int viewX, int viewY, int width, int height, @NonNull MTCamera.CameraInfo info) {
        final RectF rectF = new RectF();
        rectF.left = viewX - width;
        rectF.top = viewY - height;
        rectF.right = viewX + width;
        rectF.bottom = viewY + height;

        final Rect area = new Rect();
        final Matrix invertMatrix = createInverseMatrix(info.getFacing() == MTCamera.Facing.FRONT, info.getOrientation(), previewBounds.width(), previewBounds.height());
        invertMatrix.mapRect(rectF);
        rectF.round(area);

        final Rect validArea = new Rect(-1000, -1000, 1000, 1000);
        int dx = 0, dy = 0;
        if (area.left < validArea.left) {
            dx = validArea.left - area.left;
        } else if (area.right > validArea.right) {
            dx = validArea.right - area.right;
        }
        if (area.top < validArea.top) {
            dy = validArea.top - area.top;
        } else if (area.bottom > validArea.bottom) {
            dy = validArea.bottom - area.bottom;
        }
        area.offset(dx, dy);
        List<MTCamera.Area> list = new ArrayList<MTCamera.Area>();
        list.add(new MTCamera.Area(1, area));
        return list;
    }

    public void setFaceAction(@NonNull Action action, boolean showFocusView) {
        this.faceAction = action;
        this.faceShowFocusView = showFocusView;
    }

    /**
     * Half the view size is taken on each side, so the frame is viewWidth by viewHeight centered
     * on the point. Example: for a 200 by 200 view and a tap at (500, 800), the frame is (400,
     * 700)-(600, 900).
     */
    private void setFocusRect(int viewX, int viewY) {
        final int frameWidth = viewWidth / 2;
        final int frameHeight = viewHeight / 2;
        focusViewRect.left = viewX - frameWidth;
        focusViewRect.top = viewY - frameHeight;
        focusViewRect.right = viewX + frameWidth;
        focusViewRect.bottom = viewY + frameHeight;
    }

    /**
     * Locks focus and schedules the unlock after the given delay.
     *
     * @param delayed delay in milliseconds before unlocking
     */
    private synchronized void lockFocus(long delayed) {
        Logger.debug(TAG, "Lock focus: " + delayed);
        focusLocked.set(true);
        // Dropping any pending unlock first means a new lock always runs its full delay, instead
        // of ending at an earlier tap's deadline.
        handler.removeMessages(MESSAGE_ID_UNLOCK_FOCUS);
        handler.sendEmptyMessageDelayed(MESSAGE_ID_UNLOCK_FOCUS, delayed);
    }

    /**
     * Map viewX, viewY to [[0, 0], [1, 1]].
     */
    private void updateFocusPoint(int viewX, int viewY) {
        // Offsets the point into the display, then divides by the display size. Example: with
        // display bounds (0,0)-(1000,2000), a tap at (250, 500) becomes (0.25, 0.25) before
        // rotation.
        final float x = viewX - displayBounds.left;
        final float y = viewY - displayBounds.top;
        final float[] points
                = {
                x / displayBounds.width(),
                y / displayBounds.height()
        };
        final int rotationOffset = getRotationOffset();
        final Matrix matrix = new Matrix();
        // Rotating about the center of the unit square keeps a point inside 0..1 for multiples of
        // 90 degrees.
        matrix.setRotate(rotationOffset, 0.5F, 0.5F);
        matrix.mapPoints(points);

        focusPoint.set(points[0], points[1]);
    }

    //region   =================== Fields for Handler ======================

    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    //endregion

    @WorkerThread
    private synchronized void handleFaceRects(List<Rect> faces) {
        // NONE turns face focus off; the listener's isFaceDetectionRequired reports the same
        // condition.
        if (faceAction == Action.NONE) {
            return;
        }

        // The face listener only calls this with a non-empty list, so the first detected face is
        // always present.
        final Rect rect = faces.get(0);
        // These are differences of the left and top edges of the new and last face rectangles, not
        // of their centers.
        final int centerXOffset = Math.abs(rect.left - lastFaceRect.left);
        final int centerYOffset = Math.abs(rect.top - lastFaceRect.top);
        final long currentTime = System.currentTimeMillis();

        //滞后处理，当脸部的位置变化大于特定阈值的时候才触发聚焦
        boolean faceMovedLot = false;
        // Movement only counts above 60% of the view size on either axis. With viewWidth 200, the
        // left edge must shift more than 120 px.
        if (centerXOffset > viewWidth * 0.6F || centerYOffset > viewHeight * 0.6F) {
            faceMovedLot = true;
        }
        boolean lastRectEmpty = lastFaceRect.isEmpty();
        boolean focusTimeout = (currentTime - lastFocusTime) > faceFocusDelay;

        // This check applies only when the last request was face metering (priority 3) and a
        // previous face rectangle exists. In that case a new request starts only after
        // faceFocusDelay has passed since the last startAutoFocus, and only if the face moved a
        // lot or an autofocus was requested since. Any other stored priority, or an empty last
        // rectangle, lets the request through.
        if (focusPriority == 3
                && ((!faceMovedLot || !focusTimeout)
                && (!lastRectEmpty)
                && (!focusRequested || !focusTimeout))) {
            return;
        }

        // Cleared here so that a later face loss can reset metering, and so that, until the next
        // autofocus, a further face update needs a large move.
        focusRequested = false;
        post(new Runnable() {
            @Override
            public void run() {
                // FOCUS_ONLY does nothing for faces. Only metering is set, through startMetering
                // at priority 3, with a region the full view size centered on the face.
                final boolean focusFace = (faceAction == Action.METERING_ONLY || faceAction == Action.FOCUS_AND_METERING);
                if (!focusFace) {
                    return;
                }

                final int viewX = rect.centerX();
                final int viewY = rect.centerY();
                startMetering(3, viewX, viewY, viewWidth, viewHeight);
                // The last rectangle and time are updated even if startMetering refused the
                // request.
                lastFaceRect.set(rect);
                lastFaceTime = currentTime;
            }
        });
    }

    /**
     * Unlock focus.
     */
    private synchronized void unlockFocus() {
        // Only logs and clears when a lock is actually held; the stored priority is left as it
        // was.
        if (focusLocked.get()) {
            Logger.debug(TAG, "Unlock focus.");
            focusLocked.set(false);
        }
    }

    @WorkerThread
    private void resetFaceFocus() {
        if (focusRequested) {
            return;
        }
        // Acts once a face has been metered and at least 1000 ms have passed since then. Resetting
        // lastFaceTime stops this from repeating until the next face metering.
        if (lastFaceTime != Long.MIN_VALUE && System.currentTimeMillis() - lastFaceTime >= 1 * 1000L) {
            lastFaceTime = Long.MIN_VALUE;
            faceDetected = false;
            post(new Runnable() {
                @Override
                public void run() {
                    lastFaceRect.setEmpty();
                    Logger.debug(TAG, "Try to focus on face lost.");
                    // Zero width and height make startMetering clear the metering areas, at
                    // priority 2.
                    startMetering(2, 0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * Returns 300 ms for two specific board and manufacturer pairs and 0 otherwise; onPreviewReady
     * delays its first focus by this amount.
     */
    private int getPreviewFocusDelay() {
        if ("msm8994".equalsIgnoreCase(Build.BOARD)
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return 300;
        }
        if ("msm8916".equalsIgnoreCase(Build.BOARD)
                && "motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            return 300;
        }
        return 0;
    }

    @Override
    protected void onPreviewAreaChanged(@NonNull Rect previewBounds, @NonNull Rect displayBounds) {
        super.onPreviewAreaChanged(previewBounds, displayBounds);
        // Only the preview bounds are kept here; the display bounds come from
        // onDisplayAreaChanged.
        this.previewBounds.set(previewBounds);
    }

    @Override
    protected void onTap(MotionEvent event, MotionEvent e2, boolean changed) {
        super.onTap(event, e2, changed);

        // Taps are ignored when the touch action is NONE, touch focus is disabled or changed is
        // false.
        if (touchAction == Action.NONE
                || !touchFocusEnabled
                || !changed) {
            return;
        }

        final int viewX = (int) event.getX();
        final int viewY = (int) event.getY();
        final boolean setFocusArea = touchAction == Action.FOCUS_ONLY || touchAction == Action.FOCUS_AND_METERING;
        final boolean setMeteringArea = touchAction == Action.METERING_ONLY || touchAction == Action.FOCUS_AND_METERING;
        Logger.debug(TAG, "Try to focus on touch.");
        // Touch uses the highest priority, 4, and locks only if focus actually started.
        // startAutoFocus clears any lock first, so the lock must come after it; until the unlock
        // message arrives, lower-priority requests are refused.
        if (startAutoFocus(4, viewX, viewY, viewWidth, viewHeight, setFocusArea, setMeteringArea, touchShowFocusView)) {
            lockFocus(touchFocusDelay);
        }
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraOpened(camera, cameraInfo);
        // Face focus follows the camera's support and is read again on each open.
        if (camera != null) {
            faceFocusEnabled = camera.isFaceFocusSupported();
        }
    }


    @Override
    protected void onCreate(@NonNull ComponentHost mtCameraPlatformComponentHost, @Nullable Bundle savedInstanceState) {
        super.onCreate(mtCameraPlatformComponentHost, savedInstanceState);

        // The listener is registered only if faceAction is not NONE at creation time; if it is set
        // and no FaceDetectionManager exists, creation fails here.
        if (faceAction != Action.NONE) {
            FaceDetectionManager faceDetectionManager = findComponent(FaceDetectionManager.class);
            if (faceDetectionManager == null) {
                throw new RuntimeException("You must add MTFaceDetectionManager component to camera.");
            }
            faceDetectionManager.addFaceDetectionListener(new FaceDetectionManager.FaceDetectionListener() {

                @Override
                public boolean isFaceDetectionRequired() {
                    return faceAction != Action.NONE;
                }

                @Override
                public void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> faces, byte[] data, int width, int height, int orientation, boolean isMirrored, MTCamera.Facing cameraFacing) {
                    // A non-empty face list goes to handleFaceRects. An empty or null list after a
                    // detection starts the face-lost reset.
                    if (faceFocusEnabled) {
                        if (faces != null && !faces.isEmpty()) {
                            faceDetected = true;
                            handleFaceRects(faces);
                        } else if (faceDetected) {
                            resetFaceFocus();
                        }
                    }
                }

            });
        }
    }

    @Override
    protected void onViewCreated(@NonNull ComponentHost mtCameraPlatformComponentHost, @NonNull MTCameraLayout cameraLayout, Bundle savedInstanceState) {
        super.onViewCreated(mtCameraPlatformComponentHost, cameraLayout, savedInstanceState);

        // The widget found by focusViewId is cast to FocusViewCallback, so a widget of another
        // type makes this cast throw.
        focusViewCallback = (FocusViewCallback) mtCameraPlatformComponentHost.findWidgetById(focusViewId);
    }

    @Override
    protected void onDisplayAreaChanged(@NonNull Rect displayBounds, @NonNull Rect previewRect) {
        super.onDisplayAreaChanged(displayBounds, previewRect);
        this.displayBounds.set(displayBounds);
    }

    protected synchronized boolean startMetering(int focusPriority, int viewX, int viewY, int width, int height) {

        final MTCamera.CameraInfo info = getCameraInfo();
        final MTCamera camera = getCamera();

        // Refuses when there is no camera info, autofocus is off or unsupported, or a lock is held
        // and this priority is below the stored one. An equal or higher priority passes even while
        // locked.
        if (info == null
                || !autoFocusEnabled
                || !camera.isAutoFocusSupported()
                || (focusPriority < this.focusPriority
                && focusLocked.get())) {
            return false;
        }

        // Zero size means clear. Metering areas are set to null once; later clear requests return
        // true without touching the camera until a real area is set, and this path leaves the
        // stored priority unchanged.
        if (width == 0 && height == 0) {
            if (meteringCleared) {
                return true;
            }

            String tag = TAG;
            meteringCleared = true;

            camera.setMeteringAreas(null);
            Logger.debug(tag, "autoMetering null");
            return true;
        }

        meteringCleared = false;
        Logger.debug(TAG, "autoMetering ");
        this.focusPriority = focusPriority;

        int relativeX = viewX - previewBounds.left;
        int relativeY = viewY - previewBounds.top;

        List<MTCamera.Area> list = new ArrayList<MTCamera.Area>();
        // width / 2 and height / 2 are half extents, so the metered box is width by height,
        // centered on the point.
        list.add(buildFocusArea(relativeX, relativeY, width / 2, height / 2, 1, info));

        camera.setMeteringAreas(list);

        return true;
    }

    /**
     * @param focusPriority 聚焦优先级
     * @param viewX         聚焦点
     * @param viewY         聚焦点
     * @param width         聚焦区域生成所依赖的区域
     * @param height        聚焦区域生成所依赖的区域
     * @param setFocusArea  是否允许设置聚焦区域
     * @param setMeteringArea 是否允许设置测光区域
     * @param showFocusView 是否显示聚焦框
     * @return 是否发起了聚焦（或测光）
     */
    protected synchronized boolean startAutoFocus(final int focusPriority, final int viewX, final int viewY, final int width, final int height, boolean setFocusArea, boolean setMeteringArea, boolean showFocusView) {
        final MTCamera.CameraInfo info = getCameraInfo();
        final MTCamera camera = getCamera();

        if (info == null
                || !autoFocusEnabled
                || !camera.isAutoFocusSupported()
                || (focusPriority < this.focusPriority && focusLocked.get())) {
            return false;
        }

        Logger.debug(TAG, "autoFocus() called with: priority = [" + focusPriority + "], viewX = [" + viewX + "], viewY = [" + viewY + "], width = [" + width + "], height = [" + height + "], setFocusArea = [" + setFocusArea + "], setMeteringArea = [" + setMeteringArea + "], showFocusView = [" + showFocusView + "]");

        // Any lock is released before the new request, so a request that passes the check above
        // replaces the locked one.
        unlockFocus();
        this.focusPriority = focusPriority;

        if (showFocusView) {
            setFocusRect(viewX, viewY);
        }
        // Stored for the auto-focus callbacks, which drive the focus view only when this is true.
        this.showFocusView = showFocusView;

        final int relativeX = viewX - previewBounds.left;
        final int relativeY = viewY - previewBounds.top;

        updateFocusPoint(viewX, viewY);

        // Example: with a 200 by 200 view, the focus box spans ±100 px around the point and the
        // metering box ±150 px, since metering uses 1.5 times the half size.
        final int halfWidth = width / 2;
        final int halfHeight = height / 2;

        List<MTCamera.Area> focusAreas = null;
        if (setFocusArea) {
            focusAreas = buildFocusAreas(relativeX, relativeY, halfWidth, halfHeight, info);
        }

        List<MTCamera.Area> meteringAreas = null;
        if (setMeteringArea) {
            meteringAreas = new ArrayList<MTCamera.Area>();
            meteringAreas.add(buildFocusArea(relativeX, relativeY, (int) (halfWidth * 1.5F), (int) (halfHeight * 1.5F), 1, info));
        }

        // A null list means that kind of area is not set, as the Action chose above.
        camera.autoFocus(focusAreas, meteringAreas);
        lastFocusTime = System.currentTimeMillis();
        // Read by handleFaceRects and resetFaceFocus, so face metering reacts to this autofocus.
        focusRequested = true;

        return true;
    }

    @Override
    protected void onPreviewReady() {
        super.onPreviewReady();

        if (previewFocusAction == Action.NONE
                || !previewFocusEnabled) {
            return;
        }

        // Runs on the main-looper handler after the device-specific delay, focusing on the display
        // center at the lowest priority, 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int viewX = displayBounds.centerX();
                final int viewY = displayBounds.centerY();
                final boolean setFocusArea = previewFocusAction == Action.FOCUS_ONLY || previewFocusAction == Action.FOCUS_AND_METERING;
                final boolean setMeteringArea = previewFocusAction == Action.METERING_ONLY || previewFocusAction == Action.FOCUS_AND_METERING;
                if (startAutoFocus(1, viewX, viewY, viewWidth, viewHeight, setFocusArea, setMeteringArea, previewShowFocusView)) {
                    Logger.debug(TAG, "Try to focus on preview ready.");
                }
            }
        }, getPreviewFocusDelay());
    }

    @Override
    protected void onAutoFocusStart(@NonNull MTCamera camera) {
        super.onAutoFocusStart(camera);
        // focusInProgress marks a start that was shown to the callback, so a later cancel gets
        // forwarded.
        if (focusViewCallback != null && showFocusView) {
            Logger.debug(TAG, "Callback FocusView.onAutoFocusStart()");
            focusInProgress = true;
            focusViewCallback.onFocusStart(focusViewRect);
        }
    }

    @Override
    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {
        super.onAutoFocusSuccess(camera);
        // The result is recorded even when no focus view is shown.
        focusSucceeded = true;
        if (focusViewCallback != null && showFocusView) {
            Logger.debug(TAG, "Callback FocusView.onAutoFocusSuccess()");
            focusViewCallback.onFocusSuccess(focusViewRect);
        }
    }

    @Override
    protected void onAutoFocusFailed(@NonNull MTCamera camera) {
        super.onAutoFocusFailed(camera);
        focusSucceeded = false;
        if (focusViewCallback != null && showFocusView) {
            Logger.debug(TAG, "Callback FocusView.onAutoFocusFailed()");
            focusViewCallback.onFocusFailed(focusViewRect);
        }
    }

    @Override
    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {
        super.onAutoFocusCanceled(camera);

        if (focusViewCallback == null) {
            return;
        }

        // A cancel is forwarded if the current request shows the view, or if a shown start has not
        // yet been canceled.
        if (!showFocusView && !focusInProgress) {
            return;
        }

        focusInProgress = false;
        Logger.debug(TAG, "Callback FocusView.onAutoFocusCanceled()");
        focusViewCallback.onFocusCanceled();
    }

    /**
     * Enables and disables touch focus.
     *
     * @param enable true if enable touch focus.
     */
    public void setTouchFocusEnabled(boolean enable) {
        this.touchFocusEnabled = enable;
    }

    @Override
    public synchronized boolean handleMessage(Message message) {
        // Only the unlock message is handled. Returning false lets the Handler's own handleMessage
        // run as well.
        switch (message.what) {
            case MESSAGE_ID_UNLOCK_FOCUS:
                unlockFocus();
                break;

        }

        return false;
    }

}

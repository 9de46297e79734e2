/*
 * Runs captured selfie frames through a single background thread and reports progress to a UI
 * callback on the main thread. process() queues a ProcessTask unless the executor is shut down or
 * five tasks are unfinished. Each task shows the preview and continues only for MODE_TAKE: it
 * builds camera data, optionally writes the source frame to disk, optionally runs acne and nevus
 * spot removal using three detection actions, then saves through the confirm processor. Every path
 * of a task ends in notifyModeDone, which also refreshes the loading state. The callback set by
 * saveImage is held weakly and read again at each main-thread delivery, and release() tears the
 * whole setup down.
 */
package com.renvozo.oxygen.selfie.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.core.BitmapConverter;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.BitmapShapeUtils;
import com.renvozo.oxygen.framework.common.util.task.multi.BitmapMultiTask;
import com.renvozo.oxygen.framework.common.util.task.multi.ResultAction;
import com.renvozo.oxygen.framework.common.util.task.multi.ResultCallbackAdapter;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.processor.CameraDataImpl;
import com.renvozo.oxygen.selfie.processor.DiskImageSaver;
import com.renvozo.oxygen.selfie.processor.ImageSaveManager;
import com.renvozo.oxygen.selfie.processor.PictureConfirmProcessor;
import com.renvozo.oxygen.selfie.processor.SpotRemovalProcessor;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;
import com.renvozo.oxygen.selfie.processor.base.ImageDataHolder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SelfieImageProcessor {

    /**
     * Process-wide singleton; release() sets it back to null, so the next getInstance() builds a
     * fresh instance with a new executor.
     */
    private static SelfieImageProcessor instance;

    /**
     * Weak so the processor does not keep the UI callback alive; every notification reads it again
     * and skips when it has been collected or cleared.
     */
    private WeakReference<ProcessCallback> callbackRef;

    /**
     * Created lazily in postToMain and bound to the main looper, so every callback method runs on
     * the UI thread whichever thread posts it.
     */
    private Handler mainHandler;

    /**
     * Lazily built by getExecutor with one worker thread and an unbounded queue, so tasks run one
     * after another in submission order.
     */
    private ThreadPoolExecutor executor;

    private SelfieImageProcessor() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SelfieImageProcessor getInstance() {
        if (instance == null) {
            instance = new SelfieImageProcessor();
        }
        return instance;
    }

    /**
     * Hands the bitmap to the callback on the main thread; the call is dropped if no callback is
     * registered when the runnable runs.
     */
    private void notifyBitmap(final Bitmap bitmap) {
        postToMain(new Runnable() {

            @Override
            public void run() {
                if (getCallback() == null) {
                    return;
                }
                getCallback().showBitmap(bitmap);
            }
        });
    }

    private void postToMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    private void notifyLoading(final boolean loading) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getCallback() == null) {
                    return;
                }
                getCallback().setLoading(loading);
            }
        });
    }

    /**
     * Final report for every task outcome, success or failure. After onProcessDone it evaluates
     * isQueueFull at delivery time, so the loading state turns off once fewer than five tasks
     * remain unfinished.
     */
    private void notifyModeDone(final boolean saveSuccess, final BaseModeHelper.ModeEnum mode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (getCallback() == null) {
                    return;
                }
                getCallback().onProcessDone(saveSuccess, mode);
                getCallback().setLoading(isQueueFull());
            }
        });
    }

    /**
     * Returns false without saving once the executor is shut down. Otherwise it asks the manager
     * to build the save info and requests a watermark only when the auto-watermark setting is on
     * and the callback is not in realtime mode; a missing callback counts as non-realtime. The
     * result is true only for non-null info that reports success.
     */
    private boolean saveProcessed(ImageCacheManager manager) {
        if (getExecutor().isShutdown()) {
            return false;
        }
        boolean realTime = false;
        if (callbackRef != null) {
            ProcessCallback callback = callbackRef.get();
            if (callback != null) {
                realTime = callback.isRealtimeMode();
            }
        }
        // 非实时模式下才按设置加水印
        ImageSaveInfo info = manager.buildSaveInfo(AppSettings.getAutoAddWatermark() && !realTime);
        boolean saved = info != null && info.isSaveSuccessful();
        if (saved) {
            ImageSaveManager.getInstance().recordFailure();
        }
        return saved;
    }

    private ProcessCallback getCallback() {
        if (callbackRef == null) {
            return null;
        }
        return callbackRef.get();
    }

    /**
     * Core and maximum pool size 1 with zero keep-alive keep exactly one worker; the queue has no
     * capacity limit, so the five-task cap is enforced by isQueueFull instead.
     */
    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new PolaroidThreadFactory());
        }
        return executor;
    }

    /**
     * Registers the callback that receives notifications; passing the one already registered is a
     * no-op, and any other value, null included, replaces the weak reference.
     */
    public void saveImage(ProcessCallback callback) {
        if (getCallback() == callback) {
            return;
        }
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * Silently drops the request when the executor is shut down or already holds five unfinished
     * tasks. After queuing, it posts the loading state, which is true if this task brought the
     * count to five.
     */
    public void process(ProcessParams params) {
        if (getExecutor().isShutdown()) {
            return;
        }
        if (isQueueFull()) {
            return;
        }
        getExecutor().execute(new ProcessTask(params.mode,
                params.sourceBitmap,
                params.previewBitmap,
                params.faceData));
        notifyLoading(isQueueFull());
    }

    /**
     * True while the worker is running a task; ThreadPoolExecutor documents getActiveCount as an
     * approximation.
     */
    public boolean isBusy() {
        return !getExecutor().isShutdown() && getExecutor().getActiveCount() > 0;
    }

    /**
     * Submitted minus completed counts both queued and running tasks; both counts are approximate
     * per ThreadPoolExecutor. Example: 7 submitted and 2 completed gives 5, so the queue counts as
     * full and process() rejects new work.
     */
    public boolean isQueueFull() {
        return !getExecutor().isShutdown()
                && getExecutor().getTaskCount() - getExecutor().getCompletedTaskCount() >= 5;
    }

    /**
     * Clears the callback, interrupts the worker and discards queued tasks through shutdownNow,
     * then resets the singleton. Later calls on this instance see a shut-down executor and return
     * early.
     */
    public synchronized void release() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
        if (getExecutor() != null
                && !getExecutor().isShutdown()) {
            executor.shutdownNow();
        }
        instance = null;
    }

    /**
     * Plain holder whose fields process() copies into a new ProcessTask.
     */
    public static class ProcessParams {
        public BaseModeHelper.ModeEnum mode;
        public Bitmap sourceBitmap;
        public Bitmap previewBitmap;
        public FaceData faceData;
    }

    public static interface ProcessCallback {
        void showBitmap(Bitmap bitmap);

        void onProcessDone(boolean saved, BaseModeHelper.ModeEnum mode);

        void setLoading(boolean loading);

        boolean isRealtimeMode();
    }

    /**
     * One queued unit of work. The constructor stores the preview bitmap as bitmap, the one shown,
     * processed and saved, and the source bitmap as extraBitmap, which is only written to disk as
     * the original.
     */
    private class ProcessTask implements Runnable {
        private final BaseModeHelper.ModeEnum mode;
        private final Bitmap bitmap;
        private final Bitmap extraBitmap;
        private final FaceData faceData;

        private ProcessTask(BaseModeHelper.ModeEnum mode, Bitmap sourceBitmap, Bitmap previewBitmap, FaceData faceData) {
            this.mode = mode;
            extraBitmap = sourceBitmap;
            bitmap = previewBitmap;
            this.faceData = faceData;
        }

        @Override
        public void run() {
            // A null mode or a missing or recycled preview ends the task as a failed save.
            if (mode == null || bitmap == null || bitmap.isRecycled()) {
                notifyModeDone(false, mode);
                return;
            }
            // The preview is shown before any processing, so the UI updates even for modes that
            // are then rejected.
            notifyBitmap(bitmap);

            CameraDataImpl impl = new CameraDataImpl.Builder()
                    .withFaceData(faceData)
                    .withPreviewAfterBitmap(bitmap)
                    .build();

            // Only MODE_TAKE continues; every other mode reports done with saved set to false
            // after the preview was shown.
            if (mode != BaseModeHelper.ModeEnum.MODE_TAKE) {
                notifyModeDone(false, mode);
                return;
            }

            final ImageCacheManager processor = new PictureConfirmProcessor();
            processor.setCameraData(impl);

            // The unprocessed source frame is written separately when the save-original setting is
            // on, whether or not the processed save later succeeds.
            if (AppSettings.getSaveOriginalImage()) {
                new DiskImageSaver().saveBitmapToDisk(extraBitmap);
            }

            final ImageDataHolder holder = processor.getDataHolder();
            if (holder == null) {
                notifyModeDone(false, mode);
                return;
            }
            // The preview is wrapped as a native bitmap; spot removal edits this one object in
            // place before it becomes the holder's preview.
            final NativeBitmap nativeBitmap = NativeBitmap.createBitmap(bitmap);
            final boolean acneOpen = AppSettings.getAcneSwitch();
            final boolean nevusOpen = AppSettings.getNevusSwitch();
            if (BitmapShapeUtils.isBitmapValid(nativeBitmap)) {
                // Spot removal runs only when at least one of the acne or nevus switches is on and
                // at least one face was detected; otherwise the frame is saved unchanged.
                if ((acneOpen || nevusOpen) && faceData != null && faceData.getFaceCount() > 0) {
                    final InterFacePoint interFacePoint = new InterFacePoint();
                    interFacePoint.run(nativeBitmap, faceData);
                    // One flag per face, passed both to the glasses-detection action and to
                    // removeSpots.
                    final boolean[] glasses = new boolean[faceData.getFaceCount()];
                    new BitmapMultiTask.Builder()
                            .setCallback(new ResultCallbackAdapter<NativeBitmap>() {
                                @Override
                                public void deliver(@Nullable List<NativeBitmap> list, @Nullable Throwable throwable) {
                                    // A null or empty result list, for example when a failure
                                    // arrives through throwable, ends as a failed save.
                                    if (list == null || list.isEmpty()) {
                                        notifyModeDone(false, mode);
                                        return;
                                    }
                                    // Results are read by positions 0, 1 and 2 and handed to
                                    // removeSpots in that order; the three intermediate bitmaps
                                    // are recycled once removeSpots has used them.
                                    NativeBitmap upBitmap = list.get(0);
                                    NativeBitmap downBitmap = list.get(1);
                                    NativeBitmap threeBitmap = list.get(2);
                                    SpotRemovalProcessor.removeSpots(nativeBitmap,
                                            upBitmap,
                                            downBitmap,
                                            threeBitmap,
                                            glasses,
                                            faceData,
                                            interFacePoint,
                                            acneOpen,
                                            nevusOpen);
                                    upBitmap.recycle();
                                    downBitmap.recycle();
                                    threeBitmap.recycle();
                                    // The edited native bitmap is handed to the holder only after
                                    // spot removal, so the save below writes the processed image.
                                    holder.setNativePreview(nativeBitmap);
                                    boolean saved = saveProcessed(processor);
                                    notifyModeDone(saved, mode);
                                }
                            })
                            .addAction(new ResultAction<NativeBitmap>() {
                                @Override
                                public NativeBitmap get() {
                                    return BitmapConverter.convert(nativeBitmap);
                                }
                            })
                            .addAction(new ResultAction<NativeBitmap>() {
                                @Override
                                public NativeBitmap get() {
                                    return SpotRemovalProcessor.detectNevus(nativeBitmap, faceData, interFacePoint);
                                }
                            })
                            .addAction(new ResultAction<NativeBitmap>() {
                                @Override
                                public NativeBitmap get() {
                                    return SpotRemovalProcessor.detectGlasses(nativeBitmap,
                                            glasses,
                                            faceData,
                                            interFacePoint);
                                }
                            })
                            .build()
                            .execute();
                } else {
                    holder.setNativePreview(nativeBitmap);
                    boolean saved = saveProcessed(processor);
                    notifyModeDone(saved, mode);
                }
            } else {
                notifyModeDone(false, mode);
            }
        }
    }

    /**
     * Gives the single worker thread the name "Polaroid" and normal priority.
     */
    private class PolaroidThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread polaroidThread = new Thread(r,
                    "Polaroid");
            polaroidThread.setPriority(Thread.NORM_PRIORITY);
            return polaroidThread;
        }
    }
}

/*
 * Runs album saves of NativeBitmaps off the main thread and reports the outcome back on it.
 * saveAsync wraps a valid bitmap in a SaveTask and hands it to a task pool. The task calls
 * DiskImageSaver.saveBitmap, then posts either onSaveFinished to the registered callback or a
 * failure toast to the main looper through a lazily made Handler. The callback is held weakly, so
 * the caller has to keep its own reference for notifications to arrive. release drops the
 * singleton so the next getInstance builds a fresh one.
 */
package com.renvozo.oxygen.selfie.processor;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.AppSettings;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.framework.common.widget.dialog.ToastUtils;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class ImageSaveManager {

    private static final String TAG = "l";
    private static ImageSaveManager instance;
    private Handler handler;
    private WeakReference<SaveCallback> callbackRef;
    private List<SaveTask> tasks;
    /**
     * Grows through recordFailure only while the praise dialog has not been shown; it starts at
     * zero again only in a new instance.
     */
    private int failureCount = 0;

    private ImageSaveManager() {
    }

    public static synchronized ImageSaveManager getInstance() {
        if (instance == null) {
            instance = new ImageSaveManager();
        }
        return instance;
    }

    private void postToMain(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    private SaveCallback getCallback() {
        if (callbackRef == null) {
            return null;
        }
        return callbackRef.get();
    }

    public void saveAsync(final NativeBitmap result, final boolean saveToAlbum) {
        // An invalid bitmap is dropped silently: no task runs, and neither the callback nor the
        // toast fires.
        if (BitmapUtils.isValid(result)) {
            // The task name joins TAG, a fixed word and the bitmap's string form.
            SaveTask saveTask = new SaveTask(result, saveToAlbum, TAG + "SaveTask" + result);
            TaskPools.pickPool().getExecutorService().execute(saveTask);
        }
    }

    public void setCallback(final SaveCallback callback) {
        // Replaces any earlier callback; passing null clears it for later deliveries.
        callbackRef = new WeakReference<>(callback);
    }

    public synchronized void release() {
        if (tasks != null) {
            tasks.clear();
        }
        tasks = null;
        // Clearing instance lets getInstance build a new manager with a zero failure count and no
        // callback.
        instance = null;
    }

    public interface SaveCallback {

        void onSaveFinished();
    }

    public void recordFailure() {
        if (!AppSettings.getPraiseDialogShown()) {
            failureCount++;
        }
    }

    public int getFailureCount() {
        return failureCount;
    }

    private class SaveTask extends SimplePriorityTask {
        private String taskName;
        private NativeBitmap bitmap;
        private final boolean addToAlbum;

        public SaveTask(NativeBitmap bitmap, boolean addToAlbum, String taskName) {
            super(taskName);
            this.taskName = taskName;
            this.bitmap = bitmap;
            this.addToAlbum = addToAlbum;
        }

        @Override
        public void execute() {
            // Runs on the pool thread, so encoding and disk I/O stay off the main thread; the
            // saver recycles bitmap once it has checked that it is valid.
            ImageSaveInfo info = new DiskImageSaver().saveBitmap(bitmap, addToAlbum);
            // Success calls onSaveFinished on the main thread if the callback is still alive. Failure,
            // including a null info, shows the toast instead.
            if (info != null && info.isSaveSuccessful()) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is read only when the runnable runs on the main thread, so
                        // one cleared or collected in between is simply skipped.
                        final SaveCallback callback = getCallback();
                        if (callback != null) {
                            callback.onSaveFinished();
                        }
                    }
                });
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showCenterToast(getCallback(), R.string.selfie_camera_confirm_save_fail);
                    }
                });
            }
        }
    }
}

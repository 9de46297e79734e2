/*
 * Loads the album-side suit, atmosphere and face-part data sources on a pooled background thread.
 * It then applies the suit selection carried by the launching intent and notifies one static
 * listener on the main thread. The suit source is loaded before the selection is applied. The
 * listener is read only when the main-thread post runs, so whichever listener is set at that
 * moment is called, or none if it is null.
 */
package com.renvozo.oxygen.selfie.helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.oxygen.framework.common.util.task.SimplePriorityTask;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

public class AlbumDataLoader {
    /**
     * Single static slot shared by all callers: a later setDataListener replaces the earlier
     * listener, and setting null turns the callback off.
     */
    private static DataReadyListener dataListener;

    public static void setDataListener(DataReadyListener listener) {
        dataListener = listener;
    }

    /**
     * Returns at once, because all loading runs as a task on the TaskPools executor. A null intent
     * is allowed and just skips the suit selection step.
     */
    public static void loadAlbumData(final Intent intent) {
        TaskPools.pickPool().getExecutorService().execute(new SimplePriorityTask("AlbumEditConfirmPresenter - launchData") {
            @Override
            public void execute() {
                OxygenSuitModelProxy.getInstance().executeLoadDataSource(getAlbumSuitType());
                // Runs after the album suit source has loaded, so the selection can refer to
                // loaded suits. The atmosphere and face-part loads then follow in sequence on the
                // same worker thread.
                applySuitId(intent);
                AtmosphereModelProxy.getInstance().executeLoadDataSource(getAlbumAtmosphereType());
                FacePartModelProxy.getInstance().executeLoadDataSource(getAlbumFacePartType());

                // Posting to a Handler on the main looper moves the callback off the worker
                // thread, so the listener can touch UI.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery time, not when loading started, so clearing the
                        // listener while loading runs drops the callback.
                        if (dataListener == null) {
                            return;
                        }
                        dataListener.onDataReady();
                    }
                });
            }
        });
    }

    private static void applySuitId(Intent intent) {
        if (intent != null) {
            // The id is null when the extra is absent, and it is passed to setSelectOxygen
            // unchanged.
            String suitId = intent.getStringExtra("EXTRA_KEY_OXYGEN_SUIT_ID");
            OxygenSuitModelProxy.getInstance().setSelectOxygen(suitId, getAlbumSuitType());
        }
    }

    private static OxygenSuitModelProxy.TypeEnum getAlbumSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    private static AtmosphereModelProxy.TypeEnum getAlbumAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    private static FacePartModelProxy.TypeEnum getAlbumFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    public interface DataReadyListener {
        void onDataReady();
    }
}

package com.renvozo.oxygen.selfie.util;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.NetAtmosphereSuitItemBean;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.data.entity.NetAtmosphereItemResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the atmosphere items of every category from the material server, as one list. onLoaded
 * runs on a pool thread, onFailure on the main thread.
 */
public class AtmosphereSuitLoader {
    private static final String ITEM_LIST_PATH = "/o2cam/material/atmosphere.json";

    public void loadSuits(final AtmosphereSuitCallback callback) {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                NetAtmosphereItemResponseInfo info =
                        MaterialListRequest.get(ITEM_LIST_PATH, NetAtmosphereItemResponseInfo.class);
                if (info == null || info.getNetBeans() == null) {
                    // The failure goes to the main thread: its callbacks close dialogs and toast.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                    return;
                }
                List<AtmosphereSuitItemBean> items = new ArrayList<>();
                for (List<NetAtmosphereSuitItemBean> category : info.getNetBeans().values()) {
                    for (NetAtmosphereSuitItemBean netBean : category) {
                        items.add(netBean.toAtmosphereSuitItemBean());
                    }
                }
                callback.onLoaded(items);
            }
        });
    }

    public interface AtmosphereSuitCallback {
        void onLoaded(List<AtmosphereSuitItemBean> beans);

        void onFailure();
    }
}

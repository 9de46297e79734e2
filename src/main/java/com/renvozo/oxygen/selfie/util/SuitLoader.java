/*
 * Fetches the suit list on a pool thread through MaterialListRequest and converts each network
 * bean into an OxygenSuitBean, keeping the server's order. A failed request, or a response without
 * a suit list, ends the task with no callback at all.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.oxygen.bean.NetSuitBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.data.entity.NetSuitResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the suit list from the material server. The callback runs on a pool thread, and only when
 * a list arrived.
 */
public class SuitLoader {
    private static final String SUIT_LIST_PATH = "/o2cam/material/suit.json";

    public void loadSuits(final SuitCallback callback) {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                NetSuitResponseInfo info = MaterialListRequest.get(SUIT_LIST_PATH, NetSuitResponseInfo.class);
                if (info == null || info.getNetSuitBeans() == null) {
                    return;
                }
                List<OxygenSuitBean> suits = new ArrayList<>();
                for (NetSuitBean netSuitBean : info.getNetSuitBeans()) {
                    suits.add(netSuitBean.toOxygenSuitBean());
                }
                // This runs on the pool thread, so a receiver that updates views must switch to
                // the main thread itself.
                callback.onLoaded(suits);
            }
        });
    }

    public interface SuitCallback {
        void onLoaded(List<OxygenSuitBean> datas);
    }
}

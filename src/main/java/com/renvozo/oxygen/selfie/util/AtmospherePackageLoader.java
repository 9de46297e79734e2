/*
 * Fetches the atmosphere category list on a pool thread through MaterialListRequest, turns each
 * network bean into an AtmospherePackageBean and hands the finished list to the callback. A null
 * response, or a response without a bean list, counts as failure. An empty bean list still reaches
 * onLoaded as an empty list. Each call posts a new task, so overlapping calls each report on their
 * own.
 */
package com.renvozo.oxygen.selfie.util;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.oxygen.bean.AtmospherePackageBean;
import com.renvozo.oxygen.bean.NetAtmospherePackageBean;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.data.entity.NetAtmospherePackageResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the atmosphere categories from the material server. onLoaded runs on a pool thread,
 * onFailure on the main thread.
 */
public class AtmospherePackageLoader {
    /**
     * The path is relative: MaterialListRequest puts the api host in front of it.
     */
    private static final String PACKAGE_LIST_PATH = "/o2cam/material/atmosphere_category.json";

    public void loadPackages(final AtmospherePackageCallback callback) {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                NetAtmospherePackageResponseInfo info =
                        MaterialListRequest.get(PACKAGE_LIST_PATH, NetAtmospherePackageResponseInfo.class);
                // Covers both a null result, from an unreachable server or an unparsable answer,
                // and a parsed answer that has no bean list.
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
                List<AtmospherePackageBean> packages = new ArrayList<>();
                for (NetAtmospherePackageBean netBean : info.getNetBeans()) {
                    packages.add(netBean.toAtmospherePackageBean());
                }
                callback.onLoaded(packages);
            }
        });
    }

    public interface AtmospherePackageCallback {
        void onLoaded(List<AtmospherePackageBean> bizBeans);

        void onFailure();
    }
}

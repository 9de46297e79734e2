/*
 * Fetches the blur list on a pool thread through MaterialListRequest and converts each network
 * bean into a BlurBean, keeping the server's order. There is no failure callback, so a failed
 * request ends with no call to the callback at all.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.NetBlurBean;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.selfie.data.entity.NetBlurResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the blur (defocus) list from the material server. The callback runs on a pool thread, and
 * only when a list arrived.
 */
public class BlurLoader {
    private static final String BLUR_LIST_PATH = "/o2cam/material/blur.json";

    public void loadBlurs(final BlurCallback callback) {
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                NetBlurResponseInfo info = MaterialListRequest.get(BLUR_LIST_PATH, NetBlurResponseInfo.class);
                // A null result means the request or the parsing failed. Either null ends the task
                // here without calling back.
                if (info == null || info.getBlurBeans() == null) {
                    return;
                }
                List<BlurBean> blurs = new ArrayList<>();
                for (NetBlurBean netBlurBean : info.getBlurBeans()) {
                    blurs.add(netBlurBean.toBlurBean());
                }
                callback.onLoaded(blurs);
            }
        });
    }

    public interface BlurCallback {
        void onLoaded(List<BlurBean> list);
    }
}

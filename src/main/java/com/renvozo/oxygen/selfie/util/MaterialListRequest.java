package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.framework.common.api.net.HttpClientManager;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.GsonProvider;

/**
 * Reads one material list from the material server (the api host) on the calling thread. The
 * loaders run it on a pool thread and hand its "data" on to their callbacks there.
 */
class MaterialListRequest {

    /**
     * Returns null when the server cannot be reached or its answer is not the expected JSON.
     */
    static <T> T get(String path, Class<T> type) {
        String text = HttpClientManager.getInstance().request(AppEnvironment.getApiHost() + path, null, null, null);
        try {
            return GsonProvider.getInstance().getGson().fromJson(text, type);
        } catch (Exception e) {
            Debug.logThrowable(e);
            return null;
        }
    }
}

package com.renvozo.oxygen.setting.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.common.config.UpdateUrlConfig;
import com.renvozo.oxygen.framework.common.api.net.NetworkClient;
import com.renvozo.oxygen.framework.common.api.net.ResponseValidator;
import com.renvozo.oxygen.framework.common.bean.BaseBean;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.JsonKeyProvider;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {
    private static final String TAG = UpdateController.class.getSimpleName();
    private boolean cancelled = false;

    public static int CODE_NONE = 0;
    public static int CODE_BAD_RESPONSE = 103;
    public static int CODE_EMPTY_RESPONSE = 105;
    public static int CODE_EXCEPTION = 199;

    public static interface UpdateListener {
        public void onUpdateAvailable();

        public void onResult(int resultCode);
    }

    private UpdateListener listener = null;

    public void checkUpdate() {
        // Reset before each check so onResult can be delivered for this run.
        cancelled = false;
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                performCheck();
            }
        });
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the caller's thread; both listener callbacks arrive on that same thread.
     */
    public void performCheck() {
        Debug.b(TAG, "checkUpdate start.");

        int lResultCode = CODE_NONE;
        try {
            String lResult = null;

            NetworkClient lNetworkClient = NetworkClient.getInstance();
            String lUrl = UpdateUrlConfig.getUpdateUrl();
            // An empty URL skips the request and ends as CODE_EMPTY_RESPONSE.
            if (!TextUtils.isEmpty(lUrl)) {
                lResult = lNetworkClient.request(lUrl, null, null);
            }

            if (TextUtils.isEmpty(lResult)) {
                lResultCode = CODE_EMPTY_RESPONSE;
            } else {
                if (!ResponseValidator.isValid(lResult)) {
                    lResultCode = CODE_BAD_RESPONSE;
                } else {
                    JSONObject responseJSON = new JSONObject(lResult);
                    UpdateInfo lUpdateInfo = UpdateInfo.createUpdateInfo(responseJSON);

                    int[] lServerVersion = {0, 0, 0};
                    if (lUpdateInfo != null && lUpdateInfo.version != null && !lUpdateInfo.version.isEmpty()) {
                        try {
                            String[] lServerVerLevel = lUpdateInfo.version.split("\\.");
                            if (lServerVerLevel.length == 3) {
                                lServerVersion[0] = Integer.valueOf(lServerVerLevel[0]);
                                lServerVersion[1] = Integer.valueOf(lServerVerLevel[1]);
                                lServerVersion[2] = Integer.valueOf(lServerVerLevel[2]);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "checkUpdate server version convert to int error! version=" + lUpdateInfo.version);
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "checkUpdate lUpdateInfo is null.");
                    }

                    int[] lLocalVersion = {0, 0, 0};
                    String lLocalVerStr = AppEnvironment.getInstance().getVersionName();
                    if (lLocalVerStr != null) {
                        try {
                            String[] lLocalVerLevel = lLocalVerStr.split("\\.");
                            // An unparsed local version stays 0.0.0, so any server version with a
                            // nonzero part counts as newer.
                            if (lLocalVerLevel.length == 3) {
                                lLocalVersion[0] = Integer.valueOf(lLocalVerLevel[0]);
                                lLocalVersion[1] = Integer.valueOf(lLocalVerLevel[1]);
                                lLocalVersion[2] = Integer.valueOf(lLocalVerLevel[2]);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "checkUpdate local version convert to int error! version=" + lLocalVerStr);
                            e.printStackTrace();
                        }
                    }

                    // Compares major, then minor, then patch, so server 2.1.0 beats local 2.0.9,
                    // but 2.0.9 never beats 2.1.0. A server version left at 0.0.0 never triggers
                    // an update.
                    if (lServerVersion[0] > lLocalVersion[0] ||
                            (lServerVersion[0] == lLocalVersion[0] && lServerVersion[1] > lLocalVersion[1]) ||
                            (lServerVersion[0] == lLocalVersion[0] && lServerVersion[1] == lLocalVersion[1] && lServerVersion[2] > lLocalVersion[2])) {
                        if (listener != null) {
                            // 应该更新版本
                            listener.onUpdateAvailable();
                        }
                    } else {
                        // "Already up to date" reports the same code as an empty body.
                        lResultCode = CODE_EMPTY_RESPONSE;
                    }
                }
            }

        } catch (Exception e) {
            Debug.b(e);
            lResultCode = CODE_EXCEPTION;
        }

        Debug.b(TAG, "checkUpdate lResultCode =" + lResultCode);

        // A found update leaves the code at CODE_NONE, so onResult fires only on failure or "no
        // update", never together with onUpdateAvailable. The cancelled flag gates only this
        // callback.
        if (lResultCode != CODE_NONE &&
                listener != null &&
                !cancelled) {
            listener.onResult(lResultCode);
        }
    }

    public static class UpdateInfo extends BaseBean {

        public String id;
        public String version;
        public String title;
        public String content;
        public String url;
        public String action;
        public String show_update;

        private UpdateInfo() {}

        /**
         * Returns null when "update" or the content key is missing. Gson parse errors are not
         * JSONException and reach performCheck's catch as CODE_EXCEPTION.
         */
        public static UpdateInfo createUpdateInfo(JSONObject responseJSON) {
            try {
                JSONObject updateJSONObject = responseJSON.getJSONObject("update");
                if (updateJSONObject != null) {
                    // The update entry holds the info as a JSON string under a provided key
                    String content = updateJSONObject.getString(JsonKeyProvider.getContentKey());
                    return new Gson().fromJson(content, UpdateInfo.class);
                }
            } catch (JSONException e) {
                Log.e(TAG, "createUpdateInfo failed. " + e.getMessage());
                e.printStackTrace();
            }

            return null;
        }
    }
}

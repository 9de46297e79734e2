/*
 * Fetches the emergency control JSON in the background and stores it Base64 encoded in the SDK
 * preferences, on a shorter schedule than the regular cloud control. Resume events and refresh
 * notifications both call requestIfDue. It starts a single EmergencyRequestThread unless the SDK
 * is disabled, the permission check fails, one is already running, or the last success is too
 * recent. It keeps its own EmergencyCloudLastRequestTime and storage key, so its schedule does not
 * depend on the regular cloud control fetch.
 */
package com.renvozo.library.analytics.cloudcontrol;

import android.util.Base64;

import com.renvozo.library.analytics.sdk.constants.CloudControlKeys;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.logging.DebugLog;
import com.renvozo.library.analytics.sdk.net.HttpClient;
import com.renvozo.library.analytics.sdk.net.HttpClientFactory;
import com.renvozo.library.analytics.sdk.observer.LifecycleListener;
import com.renvozo.library.analytics.sdk.observer.Refreshable;
import com.renvozo.library.analytics.sdk.observer.ResultCallback;
import com.renvozo.library.analytics.sdk.util.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyCloudControlRequester implements LifecycleListener, Refreshable {

    /**
     * The constructor runs inside the synchronized requestIfDue and stores itself in
     * requestThread, so a second trigger sees a non-null field and returns before starting another
     * thread.
     */
    private class EmergencyRequestThread extends Thread {
        EmergencyRequestThread() {
            requestThread = this;
            setName("Teemo-EmergencyCloudControlRequester");
        }

        @Override
        public void run() {
            if (fetchEmergencyControl()) {
                long start = System.currentTimeMillis();
                SdkConfig.getInstance().getPrefs().getSharedPreferences()
                        .edit()
                        .putLong("EmergencyCloudLastRequestTime", start)
                        .apply();
                DebugLog.info("EmergencyCloudControlRequester", "Refresh emergency cloud control success.");
            }
            // Cleared after every fetch, whether it succeeded or not, so the next trigger can try
            // again.
            requestThread = null;
        }
    }

    private volatile EmergencyRequestThread requestThread;

    @Override
    public void onResume() {
        requestIfDue();
    }

    @Override
    public void onPause() {
        // empty
    }

    @Override
    public void onChanged(ResultCallback<String> callback) {
        requestIfDue();
    }

    private synchronized void requestIfDue() {
        // The disabled and in-flight checks come before the permission check and the preference
        // read.
        if (SdkConfig.getInstance().isDisabled() || requestThread != null) {
            return;
        }
        SdkConfig config = SdkConfig.getInstance();
        if (!PermissionUtil.hasPermission(config, "EmergencyCloudControlRequester")) {
            return;
        }

        // Defaults to 0 when nothing is stored, so the first check finds the gap well past the
        // timeout and requests.
        long last = config.getPrefs().getSharedPreferences()
                .getLong("EmergencyCloudLastRequestTime", 0);
        long now = System.currentTimeMillis();
        // Minimum gap since the last success is 300000 ms (5 minutes) in debug mode, otherwise
        // 7200000 ms (2 hours). A success 3 hours ago therefore allows a new request in either
        // mode.
        long timeout = config.isDebugMode() ? 300000L
                : 7200000L;
        if (now - last < timeout) {
            return;
        }
        DebugLog.info("EmergencyCloudControlRequester", "Request with timeout:[%s, %s]", now - last, timeout);
        new EmergencyRequestThread().start();
    }

    private boolean fetchEmergencyControl() {

        SdkConfig config = SdkConfig.getInstance();

        String cloudControlUrl = config.getEmergencyControlUrl();
        HttpClient client = HttpClientFactory.create(cloudControlUrl);
        HttpClient.HttpResponse response = client.get(cloudControlUrl);
        // A non-2xx status, an empty body, or one that is not a JSON object, leaves the stored
        // emergency control unchanged and returns false.
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300
                && response.getBody() != null && response.getBody().length > 0) {
            String body = new String(response.getBody());
            DebugLog.info("EmergencyCloudControlRequester", "HttpCode:[%s] Body:%s", response.getStatusCode(), body);
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                return false;
            }
            // The parsed object is re-serialized before encoding, so the stored text is the JSON
            // library's output, not the raw body.
            String encoded = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            // Replaces the previous value under EMERGENCY_CONTROL_KEY; only this path returns true
            // and updates the request time.
            config.getPrefs().putString(CloudControlKeys.EMERGENCY_CONTROL_KEY, encoded);
            return true;
        }

        return false;
    }
}

/*
 * Fetches the cloud control JSON in the background and stores it Base64 encoded in the SDK
 * preferences, at most once per interval. Resume events and refresh notifications both go through
 * requestIfDue. It starts a single RequestThread unless the SDK is disabled, the permission check
 * fails, a thread is already running, or the last successful fetch is too recent. Only a
 * successful fetch writes CloudLastRequestTime, so a failed fetch is tried again on the next
 * trigger.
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

/**
 * 云控单独拉取。
 */
public class CloudControlRequester implements LifecycleListener, Refreshable {

    /**
     * The constructor stores itself in requestThread, and it runs inside the synchronized
     * requestIfDue, so the field is non-null before the thread starts and a second trigger returns
     * early.
     */
    private class RequestThread extends Thread {
        RequestThread() {
            requestThread = this;
            setName("Teemo-CloudControlRequester");
        }

        @Override
        public void run() {
            if (fetchCloudControl()) {
                long start = System.currentTimeMillis();
                SdkConfig.getInstance().getPrefs().getSharedPreferences()
                        .edit()
                        .putLong("CloudLastRequestTime", start)
                        .apply();
                DebugLog.info("CloudControlRequester", "Refresh cloud control success.");
            }
            // Cleared after the fetch returns, whether it succeeded or not, so the next resume or
            // refresh can start another attempt.
            requestThread = null;
        }
    }

    private volatile RequestThread requestThread;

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
        // The disabled and in-flight checks come first, before any permission lookup or preference
        // read.
        if (SdkConfig.getInstance().isDisabled() || requestThread != null) {
            return;
        }
        SdkConfig config = SdkConfig.getInstance();
        if (!PermissionUtil.hasPermission(config, "CloudControlRequester")) {
            return;
        }

        // A missing value reads as 0, so on first use now - last is far larger than either timeout
        // and a request starts.
        long last = config.getPrefs().getSharedPreferences().getLong("CloudLastRequestTime", 0);
        long now = System.currentTimeMillis();
        // Minimum gap since the last success is 300000 ms (5 minutes) in debug mode, otherwise
        // 43200000 ms (12 hours). For example, a success 3 hours ago blocks release builds but not
        // debug builds.
        long timeout = config.isDebugMode() ? 300000L
                : 43200000L;
        if (now - last < timeout) {
            return;
        }
        DebugLog.info("CloudControlRequester", "Request with timeout:[%s, %s]", now - last, timeout);
        new RequestThread().start();
    }

    private boolean fetchCloudControl() {

        SdkConfig config = SdkConfig.getInstance();

        String cloudControlUrl = config.getCloudControlUrl();
        HttpClient client = HttpClientFactory.create(cloudControlUrl);
        HttpClient.HttpResponse response = client.get(cloudControlUrl);
        // A 2xx status with a non-empty body that parses as a JSON object is accepted. The object is
        // re-serialized and stored Base64 encoded.
        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300
                && response.getBody() != null && response.getBody().length > 0) {
            String body = new String(response.getBody());
            DebugLog.info("CloudControlRequester", "HttpCode:[%s] Body:%s", response.getStatusCode(), body);
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                return false;
            }
            String encoded = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            // Overwrites the previous value under CLOUD_CONTROL_KEY; every false return leaves the
            // earlier stored value in place.
            config.getPrefs().putString(CloudControlKeys.CLOUD_CONTROL_KEY, encoded);
            return true;
        }

        return false;
    }
}

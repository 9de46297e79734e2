/*
 * Keeps the device's A/B-testing codes and answers whether the app is in an experiment. init loads
 * codes first from the "sessional_data" preference, then from the raw "ab_codes" preference, and
 * otherwise uses in-memory local groups. It then persists them and registers listeners and
 * receivers. forceRequestCodes fetches codes from the server through ABTestingRequester, with
 * throttling and one retry. storeCodes merges the reply into the remote config and persists it.
 * joinExperiments, isInABTesting and getCodeString read the remote config, falling back to the
 * local one. Unless they are only peeking, they write back the state that resolveCode changed,
 * save codes and broadcast new joinings. saveCodes is the single place that writes "ab_info" to
 * the database and informs the code listener and broadcast receivers.
 */
package com.renvozo.library.abtesting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastReceiver;
import com.renvozo.library.abtesting.broadcast.ABTestingBroadcastSender;
import com.renvozo.library.abtesting.broadcast.ABTestingNetworkBroadcastReceiver;
import com.renvozo.library.abtesting.lifecycle.AppLifecycleHelper;
import com.renvozo.library.abtesting.util.NetworkUtils;
import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.db.DbHelper;
import com.renvozo.library.analytics.sdk.storage.StorageKeys;

import java.util.UUID;

import org.json.JSONObject;

public final class ABTestingManager {
    private static final String TAG = "ABTestingManager";
    private static final Object lock = new Object();
    private static AppLifecycleHelper appHelper;
    private static Application helperApplication;
    private static ABTestingCodeListener listener;

    private static boolean enabled = false;

    private static String deviceId;
    private static int retryCount = 1;
    private static boolean initialized = false;
    /**
     * Holds three states. null means no request has been tried since the process started, true
     * means a request is in flight, and false means idle.
     */
    private static Boolean requesting = null;
    private static BroadcastReceiver networkReceiver;
    private static boolean broadcastEnabled = false;
    private static boolean hourlyEnabled = false;
    /**
     * Local configuration built from the code groups given to init. It is used only while no
     * remote config is stored, and storeCodes clears it once server codes arrive.
     */
    private static LocalAbConfig localCodes = null;

    /**
     * Time of the last accepted forceRequestCodes call. Calls that come within 10 s of it are
     * dropped.
     */
    private static long lastRequestTime = 0;

    /**
     * Returns the value that the stored config resolves for ids, or defaultVal when ids is empty
     * or no config exists. In that case handled stays all false, so nothing is saved or sent.
     */
    public static int joinExperiments(Context context, int[] ids, int defaultVal,
                                      boolean checkAutoNotify) {
        if (ids == null || ids.length == 0) {
            return defaultVal;
        }

        // The flags are read by index: [1] sends a new-joining broadcast, [2] saves the codes, and
        // [3] sends the hourly joining broadcast.
        boolean[] handled = new boolean[4];
        int[] out = {defaultVal};
        final SharedPreferences preferences = getSessionalPrefs(context.getApplicationContext());
        String[] jsonStrPair = null;
        RemoteAbConfig remoteConfig = RemoteAbConfig.parse(
                preferences.getString("sessional_data", ""));
        LocalAbConfig localConfig = getLocalCodes();
        if (remoteConfig != null) {
            handled = remoteConfig.resolveCode(ids, defaultVal, out);
            // A check with checkAutoNotify set is a read-only peek: the state changed by
            // resolveCode is neither written back nor announced.
            if (!checkAutoNotify) {
                jsonStrPair = remoteConfig.getJsonPair();
                preferences.edit()
                        .putString("sessional_data", jsonStrPair[0])
                        .apply();
            }
        } else if (localConfig != null) {
            handled = localConfig.resolveCode(ids, defaultVal, out);
            if (!checkAutoNotify) {
                jsonStrPair = localConfig.getJsonPair();
            }
        }

        // The early return also guards jsonStrPair, which is only set when checkAutoNotify is
        // false.
        if (checkAutoNotify) {
            return out[0];
        }

        if (handled[2]) {
            saveCodes(context, jsonStrPair);
        }
        if (handled[1]) {
            ABTestingLogger.info(TAG, "====== new joining ======");
            ABTestingBroadcastSender.sendNewJoiningAbTesting(context, jsonStrPair[0], out[0],
                    true, false);

        }
        if (handled[3]) {
            ABTestingLogger.info(TAG, "====== new joining in this hour ======");
            ABTestingBroadcastSender.sendNewJoiningAbTesting(
                    context, jsonStrPair[0], out[0], false, hourlyEnabled);
        }
        return out[0];
    }

    /**
     * Element 1 of the JSON pair is returned when onlyOnline is true, and element 0 otherwise. An
     * empty string is returned when there is no context or no config.
     */
    public static String getCodeString(Context context, boolean onlyOnline,
                                        boolean checkAutoNotify) {
        if (context == null) {
            ABTestingLogger.warn(TAG,
                    "getABTestingCodeString context == null");
            return "";
        }
        RemoteAbConfig remoteConfig = RemoteAbConfig.parse(
                getSessionalPrefs(context.getApplicationContext())
                        .getString("sessional_data", ""));
        // Local codes are returned as they are, with no access marking and nothing persisted.
        if (remoteConfig == null) {
            LocalAbConfig localConfig = getLocalCodes();
            if (localConfig != null) {
                String[] strings = localConfig.getJsonPair();
                return onlyOnline ? strings[1] : strings[0];
            } else {
                return "";
            }
        }
        // Here the flag has the opposite effect of the one it has in joinExperiments: only a call
        // with checkAutoNotify set marks the config as accessed and writes it back.
        if (checkAutoNotify) {
            remoteConfig.markAccessed();
            final String[] jsonStrPair = remoteConfig.getJsonPair();
            final SharedPreferences preferences = getSessionalPrefs(context.getApplicationContext());
            preferences.edit()
                    .putString("sessional_data", jsonStrPair[0])
                    .apply();
            return onlyOnline ? jsonStrPair[1] : jsonStrPair[0];
        } else {
            final String[] jsonStrPair = remoteConfig.getJsonPair();
            return onlyOnline ? jsonStrPair[1] : jsonStrPair[0];
        }
    }

    public static void setApplication(Application application) {
        if (application == null) {
            return;
        }
        synchronized (lock) {
            // one helper per Application (a host may create several in one process)
            if (appHelper == null || helperApplication != application) {
                appHelper = new AppLifecycleHelper(application);
                helperApplication = application;
            }
        }
    }

    public static void requestCodes(Context context) {
        forceRequestCodes(context, false);
    }

    /**
     * Each guard returns without notifying the listener. The guards reject a null context,
     * settings that fail checkRequestable, a request already in flight, and calls within 10 s of
     * the last accepted call.
     */
    public static void forceRequestCodes(final Context context, boolean syncRequest) {
        if (context == null) {
            ABTestingLogger.warn(TAG,
                    "requestABTestingCode context == null");
            return;
        }

        if (!checkRequestable()) {
            return;
        }

        if (requesting != null && requesting) {
            return;
        }

        if (System.currentTimeMillis() - lastRequestTime < 10000L) {
            return;
        }
        // The timestamp is set before the connectivity check, so a call that is dropped for lack
        // of a connection still starts the 10 s window.
        lastRequestTime = System.currentTimeMillis();

        // The connectivity check runs only on the first call. Setting requesting to false first
        // means later calls skip the check even if this call returns.
        if (requesting == null) {
            requesting = false;
            boolean isConnected = NetworkUtils.isNetworkConnected(context);
            if (!isConnected) {
                ABTestingLogger.info(TAG, "requestABTestingCode: no connection & first startup");
                return;
            }
        }

        final ABTestingRequester requester = new ABTestingRequester();
        final Context appContext = context.getApplicationContext();
        // With retryCount at 1, a request that keeps failing with exceptions is attempted twice in
        // total.
        requestCodesWithRetry(requester, appContext, syncRequest, retryCount);
    }

    /**
     * Element 1 of the pair goes to the database under "ab_info", and element 0 goes to the
     * listener and the broadcast.
     */
    private static void saveCodes(Context context, String[] codeStrPair) {
        DbHelper.putString(context,
                "ab_info",
                codeStrPair[1]);
        if (listener != null) {
            listener.onCodeChanged(codeStrPair[0]);
        }
        if (broadcastEnabled) {
            ABTestingBroadcastSender.sendAbTestingCode(context, codeStrPair[0]);
        }
    }


    public static void setListener(ABTestingCodeListener listener) {
        ABTestingManager.listener = listener;
    }

    private static synchronized void setLocalCodes(LocalAbConfig configs) {
        ABTestingManager.localCodes = configs;
    }

    /**
     * Static synchronized, so it shares one lock with setLocalCodes and getLocalCodes. It does
     * nothing unless SdkConfig exists with both an app key and an AES key, and its body runs only
     * once per process.
     */
    public synchronized static void init(AbCodeGroup[] codeGroups) {
        final SdkConfig sdkConfig = SdkConfig.getInstance();
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getAppKey()) || TextUtils.isEmpty(sdkConfig.getAesKey())) {
            ABTestingLogger.info(TAG, "init: failed, context or appKey is empty or aesKey is empty");
            return;
        }

        final Context appContext = sdkConfig.getContext().getApplicationContext();

        if (!initialized) {
            deviceId = DbHelper.getString(appContext, StorageKeys.DEVICE_ID, null);
            // A device id is created and stored only when none is stored and the config allows
            // one.
            if ((deviceId == null || deviceId.length() == 0) & sdkConfig.isDeviceIdAllowed()) {
                deviceId = UUID.randomUUID().toString();
                DbHelper.putString(appContext, StorageKeys.DEVICE_ID, deviceId);
            }

            final SharedPreferences preferences = getSessionalPrefs(appContext);
            RemoteAbConfig configs = RemoteAbConfig.parse(
                    preferences.getString("sessional_data", ""));
            // If no session data is stored, init falls back to the raw codes that storeCodes saved
            // in "sp_ab_testing". If those are empty too, it uses the code groups passed in.
            if (configs == null) {
                final SharedPreferences codePrefs =
                        appContext.getSharedPreferences(
                                "sp_ab_testing",
                                Context.MODE_MULTI_PROCESS);
                String oldCodes = codePrefs.getString("ab_codes", "");
                if ("".equals(oldCodes) || oldCodes.length() == 0) {
                    setLocalCodes(new LocalAbConfig(sdkConfig, codeGroups));
                } else {
                    // If that JSON cannot be parsed, configs stays null and no local codes are
                    // set, so nothing is saved below.
                    try {
                        JSONObject jsonObject = new JSONObject(oldCodes);
                        configs = new RemoteAbConfig();
                        configs.mergeFrom(jsonObject, codePrefs.getLong("last_request_time", 0));
                    } catch (Exception e) {
                        ABTestingLogger.warn(TAG, e.toString());
                    }
                }
            }

            LocalAbConfig localConfig = getLocalCodes();
            String[] jsonPair = null;
            Context context = sdkConfig.getContext();
            if (configs != null) {
                // Hit state is reset when the config has no timeout or has expired, and is kept
                // otherwise.
                if (!configs.hasTimeout() || configs.isExpired()) {
                    configs.resetHits();
                }
                jsonPair = configs.getJsonPair();
                preferences.edit()
                        .putString("sessional_data", jsonPair[0])
                        .apply();
                saveCodes(context, jsonPair);
            } else if (localConfig != null) {
                jsonPair = localConfig.getJsonPair();
                saveCodes(context, jsonPair);
            }

            // Set before the receivers are registered, so a failure while registering still blocks
            // a second init.
            initialized = true;
            // On API 24 and above, CONNECTIVITY_ACTION is delivered only to receivers registered
            // at runtime. The check inside the posted task stops a second registration if two
            // tasks were posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkReceiver == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (networkReceiver != null) {
                            return;
                        }
                        final String TAG = "ABTestingManager";
                        ABTestingLogger.info(TAG, "run: register connectivity receiver on API 24+");
                        networkReceiver = new ABTestingNetworkBroadcastReceiver();
                        appContext.registerReceiver(networkReceiver,
                                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    }
                });
            }

            // The same handler is registered under two keys, the empty key and
            // "absdk_enterResult".
            AbActionHandler handler = new AbActionHandler();
            sdkConfig.registerListener("", handler);
            sdkConfig.registerListener(
                    "absdk_enterResult", handler);

            // Lets other components ask for the current codes, or for a fresh request, through
            // local broadcasts.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE");
            filter.addAction("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.registerReceiver(
                    new ABTestingBroadcastReceiver(), filter);
        }
    }


    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isInABTesting(Context context, int id) {
        return isInABTesting(context, id, false);
    }

    /**
     * Returns handled[0] as resolved for code. It returns false for a null context, for code <= 0,
     * or when no config exists.
     */
    public static boolean isInABTesting(Context context, int code, boolean checkAutoNotify) {
        boolean[] handled = new boolean[4];
        if (context == null) {
            Log.e(TAG, "isInABTesting context == null");
            return handled[0];
        }

        boolean result = false;
        if (code <= 0) {
            return handled[0];
        }
        String[] jsonStrPair = null;
        int[] ints = new int[1];

        final SharedPreferences preferences = getSessionalPrefs(context.getApplicationContext());
        RemoteAbConfig remoteConfig = RemoteAbConfig.parse(
                preferences.getString("sessional_data", ""));
        LocalAbConfig localConfig = getLocalCodes();
        if (remoteConfig != null) {
            handled = remoteConfig.resolveCode(new int[]{code}, 0, ints);
            if (!checkAutoNotify) {
                jsonStrPair = remoteConfig.getJsonPair();
                preferences.edit()
                        .putString("sessional_data", jsonStrPair[0])
                        .apply();
            }
        } else if (localConfig != null) {
            handled = localConfig.resolveCode(new int[]{code}, 0, ints);
            if (!checkAutoNotify) {
                jsonStrPair = localConfig.getJsonPair();
            }
        }

        // The write-back and notifications have the same rules as in joinExperiments, but the
        // broadcasts carry the experiment code instead of a resolved value.
        if (!checkAutoNotify) {
            if (handled[2]) {
                saveCodes(context, jsonStrPair);
            }
            if (handled[1]) {
                ABTestingLogger.info(TAG, "====== new joining ======");
                ABTestingBroadcastSender.sendNewJoiningAbTesting(context, jsonStrPair[0], code,
                        true, false);

            }
            if (handled[3]) {
                ABTestingLogger.info(TAG, "====== new joining in this hour ======");
                ABTestingBroadcastSender.sendNewJoiningAbTesting(
                        context, jsonStrPair[0], code, false, hourlyEnabled);
            }
        }



        result = handled[0];
        return result;
    }

    public static boolean isInABTesting(Context context, ABTestingIds ids) {
        if (ids == null) {
            return false;
        }

        SdkConfig sdkConfig = SdkConfig.getInstance();
        // Before the config is created, the config's own default (online) applies.
        boolean isOnline = sdkConfig == null || sdkConfig.isOnline();
        int code = isOnline ? ids.getOnlineId() : ids.getOfflineId();

        return isInABTesting(context, code);
    }

    public static String getCodes(Context context) {
        return getCodes(context, false);
    }

    public static String getCodes(Context context, boolean checkAutoNotify) {
        return getCodeString(context, false, checkAutoNotify);
    }

    /**
     * Merges the server JSON into the stored remote config. If none is stored, it merges into a
     * new config seeded from the local codes. A parse failure is logged, but the unchanged config
     * is still persisted and saved.
     */
    private static void storeCodes(Context context, String codes) {
        if (context == null) {
            ABTestingLogger.warn(TAG, "setABTestingCodes context == null");
            return;
        }

        RemoteAbConfig remoteConfig;
        final SharedPreferences preferences = getSessionalPrefs(context.getApplicationContext());
        remoteConfig = RemoteAbConfig.parse(
                preferences.getString("sessional_data", ""));
        if (remoteConfig == null) {
            remoteConfig = new RemoteAbConfig();
            LocalAbConfig localConfigs = getLocalCodes();
            if (localConfigs != null) {
                remoteConfig.copyFromLocal(localConfigs);
            }
        }
        try {
            remoteConfig.mergeFrom(new JSONObject(codes), System.currentTimeMillis());
        } catch (Exception e) {
            ABTestingLogger.warn(TAG, e.toString());
        }

        final String[] strings = remoteConfig.getJsonPair();
        preferences.edit()
                .putString("sessional_data", strings[0])
                .apply();
        saveCodes(context, strings);
        // From here on, reads use only the remote config that was just persisted.
        setLocalCodes(null);

        // The raw reply and its time are kept so that init can rebuild the config when the session
        // data is missing.
        final SharedPreferences codePrefs = context
                .getApplicationContext()
                .getSharedPreferences(
                        "sp_ab_testing",
                        Context.MODE_MULTI_PROCESS);
        codePrefs.edit()
                .putString("ab_codes", codes == null ? "" : codes)
                .putLong("last_request_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Recursion counts retries down. Below zero, it only clears the in-flight flag.
     */
    private static void requestCodesWithRetry(final ABTestingRequester requester,
                                              final Context context, boolean sync, final int retries) {
        if (retries < 0) {
            requesting = false;
            return;
        }

        requesting = true;

        requester.requestCode(new AbCallback() {
            @Override
            public void onResult(AbResult result) {
                int code = result.getCode();
                // Any code other than 200 finishes at once without a retry, and only exceptions
                // lead to a retry. A 200 reply with an empty payload still counts as finished.
                if (code == 200) {
                    final String payload = requester
                            .buildPayload(result.getData())
                            .getData();
                    if (!TextUtils.isEmpty(payload)) {
                        ABTestingLogger.info("ABTestingManager",
                                "server response ab_codes: " + payload);
                        storeCodes(context, payload);
                    }
                    finish(true);
                } else {
                    finish(false);
                    ABTestingLogger.warn(TAG,
                            "httpResponse.code()=" + code);
                }
            }

            @Override
            public void onError(Exception e) {
                 ABTestingLogger.warn(TAG, e.toString());
                String msg;
                // The retry keeps the sync flag. For example, retries 1 becomes 0, and a second
                // error then finishes.
                if (retries > 0) {
                    requestCodesWithRetry(requester, context, sync, retries -1);
                    msg = "handleException: retry : " + retries;
                } else {
                    finish(false);
                    msg = "handleException: retry failed";
                }
                ABTestingLogger.info("ABTestingManager", msg);
            }

            // The listener gets the current full code string whether or not the request succeeded.
            private void finish(boolean success) {
                requesting = false;
                final String codesStr = getCodes(context, false);
                if (listener != null) {
                    listener.onCodeReceived(codesStr);
                }
            }

        }, sync);
    }

    /**
     * Package-visible so that ABTestingRequester can check it again. The app key must be 16
     * characters, the AES key 32 characters and the key version at least 1, and the NETWORK switch
     * must be on.
     */
    static boolean checkRequestable() {
        String msg = null;
        SdkConfig config = SdkConfig.getInstance();
        if (config == null) {
            msg = "ABTesting teemoContext=null";
        } else if (config.isDisabled()) {
            return false;
        } else if (!config.isSwitchOn(Switcher.NETWORK)) {
            msg = "ABTesting cancelled refreshing since " +
                    "current NETWORK switcher is Off";
        } else if (TextUtils.isEmpty(config.getAppKey()) ||
                config.getAppKey().length() != 16) {
            msg = "ABTesting appKey is invalid";
        } else if (TextUtils.isEmpty(config.getAesKey()) ||
                config.getAesKey().length() != 32) {
            msg = "ABTesting encryptKey is invalid";
        } else if (config.getAppKeyVersion() < 1) {
            msg = "ABTesting appKeyVersion input error";
        } else {
            return true;
        }

        ABTestingLogger.debug(TAG, msg);
        return false;
    }

    private static SharedPreferences getSessionalPrefs(Context context) {
        // Private: a multi-process reload, started on each read while the file is not yet written,
        // could drop the codes that another thread stores meanwhile.
        return context
                .getSharedPreferences(
                        "sp_sessional_ab",
                        Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that reads see what storeCodes and init last set.
     */
    private synchronized static LocalAbConfig getLocalCodes() {
        return localCodes;
    }

}

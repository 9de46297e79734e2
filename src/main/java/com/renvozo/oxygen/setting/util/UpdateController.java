/*
 * Checks a remote endpoint for a newer app release and posts the result to a callback on the main
 * thread, and keeps in preferences the last version offered and when the prompt was last
 * dismissed. checkUpdate gates on a static flag and runs performCheck on a pooled executor.
 * performCheck fetches and validates the response, turns its update entry into UpdateData through
 * createUpdateInfo, compares three-part versions and hands the outcome to deliver. The callback is
 * read when performCheck reaches a delivery point, so it must be set by then for any result to
 * arrive.
 */
package com.renvozo.oxygen.setting.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.common.config.UpdateUrlConfig;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.framework.common.api.net.HttpClientManager;
import com.renvozo.oxygen.framework.common.api.net.ResponseValidator;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.JsonKeyProvider;
import com.renvozo.oxygen.framework.common.util.task.TaskPools;
import com.renvozo.oxygen.setting.bean.UpdateData;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {
    private static final String TAG = UpdateController.class.getSimpleName();
    private boolean cancelled = false;

    /**
     * Outcome codes of performCheck; they are only logged, and the callback receives the
     * UpdateData entry, not the code.
     */
    public static int CODE_NONE = 0;
    public static int CODE_BAD_RESPONSE = 103;
    public static int CODE_EMPTY_RESPONSE = 105;
    public static int CODE_EXCEPTION = 199;

    private static final String SP_TABLE = "SP_OxygenUpdateController";
    /**
     * One day, 86,400,000 ms, must pass after a dismissal before isDismissIntervalPassed returns
     * true.
     */
    private static final long DISMISS_INTERVAL = DateUtils.DAY_IN_MILLIS;
    /**
     * Static, so it is shared by every instance: once any instance starts a check, later unforced
     * checks from any instance return at once until setChecking(false).
     */
    private static boolean checking = false;

    /**
     * Receives the server's update entry, or null when the check failed.
     */
    public static interface UpdateCallback {
        public void onUpdateResult(UpdateData updateData);
    }

    private UpdateCallback callback = null;

    /**
     * Marks the automatic check of this session as done (true) or still to come (false).
     */
    public static void setChecking(boolean isChecking) {
        checking = isChecking;
    }

    /**
     * Whether this version has not been offered yet.
     */
    public static boolean isNewVersion(String version) {
        // TextUtils.equals treats two nulls as equal, so with nothing saved any non-null version
        // counts as new, while a null version does not.
        return !TextUtils.equals(version, ConfigReader.getString(SP_TABLE, "KEY_UPDATE_VERSION_NAME", null));
    }

    public static void saveUpdateVersionName(String version) {
        ConfigReader.setString(SP_TABLE, "KEY_UPDATE_VERSION_NAME", version);
    }

    public static void saveDismissTimestamp() {
        ConfigReader.setLong(SP_TABLE, "KEY_DISMISS_TIME", System.currentTimeMillis());
    }

    public static boolean isDismissIntervalPassed() {
        // With no saved timestamp the default 0 makes the difference the whole current time, so it
        // passes; the comparison is strict, so exactly one day later has not yet passed.
        return System.currentTimeMillis() - ConfigReader.getLong(SP_TABLE, "KEY_DISMISS_TIME", 0L) > DISMISS_INTERVAL;
    }

    /**
     * A user's check (force) always runs; the automatic one runs once a session.
     */
    public void checkUpdate(boolean force) {
        if (!force && checking) {
            return;
        }
        // Set for forced checks too, so a forced check also blocks the next automatic one.
        checking = true;
        // Reset before each check so the result can be delivered for this run.
        cancelled = false;
        // performCheck does blocking network I/O, so it is moved off the calling thread.
        TaskPools.pickPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                performCheck();
            }
        });
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the caller's thread; the callback arrives on the main thread, where the screens show
     * its result.
     */
    public void performCheck() {
        Debug.w(TAG, "checkUpdate start.");

        int lResultCode = CODE_NONE;
        UpdateData lUpdateInfo = null;
        try {
            String lResult = null;

            HttpClientManager lNetworkClient = HttpClientManager.getInstance();
            String lUrl = UpdateUrlConfig.getUpdateUrl();
            // With no configured URL the request is skipped and lResult stays null, which ends in
            // CODE_EMPTY_RESPONSE.
            if (!TextUtils.isEmpty(lUrl)) {
                lResult = lNetworkClient.request(lUrl, null, null, null);
            }

            if (TextUtils.isEmpty(lResult)) {
                lResultCode = CODE_EMPTY_RESPONSE;
            } else {
                if (!ResponseValidator.isValid(lResult)) {
                    lResultCode = CODE_BAD_RESPONSE;
                } else {
                    JSONObject responseJSON = new JSONObject(lResult);
                    // Returns null when the update entry or its content key is missing; a Gson
                    // parse error is unchecked and reaches the outer catch as CODE_EXCEPTION.
                    lUpdateInfo = createUpdateInfo(responseJSON);

                    // Stays 0.0.0 unless the version splits into exactly three parts; a part that
                    // fails to parse leaves the earlier parts set, so "2.x.0" becomes 2.0.0.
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

                    // Parsed the same way; an unreadable local version stays 0.0.0, so any
                    // three-part server version above it, such as 0.0.1, counts as newer.
                    int[] lLocalVersion = {0, 0, 0};
                    String lLocalVerStr = AppEnvironment.getInstance().getVersionName();
                    if (lLocalVerStr != null) {
                        try {
                            String[] lLocalVerLevel = lLocalVerStr.split("\\.");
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

                    // Compares major, then minor, then patch: server 2.1.0 against local 2.0.9
                    // matches the second clause (2 == 2, 1 > 0), while an equal or older server
                    // version goes to the else branch.
                    if (lServerVersion[0] > lLocalVersion[0] ||
                            (lServerVersion[0] == lLocalVersion[0] && lServerVersion[1] > lLocalVersion[1]) ||
                            (lServerVersion[0] == lLocalVersion[0] && lServerVersion[1] == lLocalVersion[1] && lServerVersion[2] > lLocalVersion[2])) {
                        if (callback != null) {
                            // 应该更新版本
                            deliver(lUpdateInfo);
                        }
                    } else {
                        // Reusing the empty-response code is what sends the up-to-date case to the
                        // second delivery below.
                        lResultCode = CODE_EMPTY_RESPONSE;
                    }
                }
            }

        } catch (Exception e) {
            // Also catches JSON errors in the whole response and runtime errors from the request
            // or Gson; lUpdateInfo keeps whatever was parsed before the failure, possibly null.
            Debug.w(e);
            lResultCode = CODE_EXCEPTION;
        }

        Debug.w(TAG, "checkUpdate lResultCode =" + lResultCode);

        // A found update leaves the code at CODE_NONE, so this second call comes only on failure
        // (null entry) or "no update" (the entry read), never together with the first. The
        // cancelled flag gates only this callback.
        if (lResultCode != CODE_NONE &&
                callback != null &&
                !cancelled) {
            deliver(lUpdateInfo);
        }
    }

    private void deliver(final UpdateData updateData) {
        // Captures the callback now, so a later setUpdateCallback does not redirect this result; a
        // null here would fail on the main thread, which is why both call sites check it first.
        final UpdateCallback target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUpdateResult(updateData);
            }
        });
    }

    public static UpdateData createUpdateInfo(JSONObject responseJSON) {
        try {
            // getJSONObject throws JSONException when "update" is missing or not an object, and
            // the catch turns that into a null return.
            JSONObject updateJSONObject = responseJSON.getJSONObject("update");
            if (updateJSONObject != null) {
                // The update entry holds the info as a JSON string under a provided key
                String content = updateJSONObject.getString(JsonKeyProvider.getContentKey());
                // A malformed content string makes Gson throw an unchecked exception that is not
                // caught here and propagates to the caller.
                return new Gson().fromJson(content, UpdateData.class);
            }
        } catch (JSONException e) {
            Log.e(TAG, "createUpdateInfo failed. " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}

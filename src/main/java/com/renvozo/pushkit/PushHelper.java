/*
 * Static helpers shared by the push module. A logger and an OkHttpClient are created lazily under
 * the class lock. Manifest metadata supplies the PUSH_KIT_APP_ID value, which is both the app id
 * and the suffix of every broadcast action. Vendor push support checks store their answers in
 * static fields on DeviceInfo. Per-channel on/off flags are kept in the "InnerConfig" preferences
 * through PreferenceUtils. Each send*Broadcast method builds an intent limited to the app's own
 * package, tags it with a key_action code and passes it to sendPushBroadcast for delivery.
 */
package com.renvozo.pushkit;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.pushkit.device.DeviceInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    /**
     * 全局日志.
     */
    public static volatile com.renvozo.library.optimus.log.Logger logger;
    /**
     * Shared client; volatile so the unlocked fast path in getHttpClient sees a fully built
     * instance. buildHttpClient can replace it.
     */
    private static volatile OkHttpClient httpClient;
    /**
     * Receiver instance cached by getPushReceiver after the first successful lookup, then reused
     * by every later broadcast.
     */
    private static BroadcastReceiver pushReceiver;

    /**
     * Builds a JSON alias from whichever identifiers are present, e.g. uid 0, imei "x", gid ""
     * gives {"imei":"x"}. Returns null when none are present or when JSON building fails.
     */
    public static String buildAliasJson(long uid, String imei, String gid) {
        String aliasJson = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // A uid of 0 counts as absent; a present uid is written as a string, not a number.
            if (uid != 0) {
                jsonObject.put("uid", Long.toString(uid));
            }
            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("imei", imei);
            }
            if (!TextUtils.isEmpty(gid)) {
                jsonObject.put("gid", gid);
            }

            // An empty object yields null rather than "{}", so callers can tell "no alias" apart.
            if (jsonObject.length() > 0) {
                aliasJson = jsonObject.toString();
            }
        } catch (JSONException e) {
            getLogger().info("aliasJson", e);
        }
        return aliasJson;
    }

    /**
     * Reads a string from this application's manifest meta-data. Any failure, such as missing
     * meta-data, is logged and turned into "".
     */
    public static String getMetaDataString(Context context, final String metaKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = appInfo.metaData.getString(metaKey);
            return value;
        } catch (Throwable e) {
            getLogger().warn(e);
        }
        return "";
    }

    /**
     * 全局单例httpclient.
     */
    public static OkHttpClient getHttpClient() {
        // Fast path without locking once the client exists.
        if (httpClient != null) {
            return httpClient;
        }

        // Checked again under the lock so two racing first calls build only one client.
        synchronized (PushHelper.class) {
            if (httpClient == null) {
                httpClient = new OkHttpClient();
            }

            return httpClient;
        }
    }

    /**
     * 根据自定义拦截，创建新的OkHttpClient.
     */
    public static OkHttpClient buildHttpClient(Interceptor... interceptors) {
        // A null varargs array falls back to the shared client. An empty array still builds a new
        // client, just with no interceptors.
        if (interceptors == null) {
            return getHttpClient();
        }
        synchronized (PushHelper.class) {
            // A fresh client with 10-second connect, read and write timeouts. It replaces the
            // shared one, so later getHttpClient calls return this configured client.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            // Assigned under the same class lock as getHttpClient, and returned before the lock
            // is released.
            httpClient = builder.build();
            return httpClient;
        }
    }

    /**
     * 隐藏获取logger的细节，使用optimus公共模块.
     */
    public static com.renvozo.library.optimus.log.Logger getLogger() {
        // Same double-checked pattern as getHttpClient. The logger is tagged "MLog" before it is
        // published to the volatile field.
        if (logger != null) {
            return logger;
        }
        synchronized (PushHelper.class) {
            if (logger == null) {
                com.renvozo.library.optimus.log.Logger newLogger = new com.renvozo.library.optimus.log.Logger();
                newLogger.setTag("MLog");
                logger = newLogger;
            }
        }

        return logger;
    }

    public static String getAppId(Context context) {
        // The metadata value has its final character cut off, e.g. "12345a" becomes "12345".
        // SigInterceptor passes the result to signature generation.
        String appId = PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        // 去掉最后一个字符
        return appId.substring(0, appId.length() - 1);
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getVersionName(Context context) {
        String str = "";
        // Falls back to "" when the package lookup fails.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null)
            str = packageInfo.versionName;
        return str;
    }

    public static int getVersionCode(Context context) {
        int i = -1;
        // Falls back to -1 when the package lookup fails.
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null)
            i = packageInfo.versionCode;
        return i;
    }

    /**
     * 是否安装GMS服务
     */
    public static int hasGmsInstalled(Context context) {
        // Returns 1 if any installed package's process name contains the GMS process string, and 0
        // otherwise, including when the package list cannot be read.
        int mGmsInstalled = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = null;
        try {
            packs = pm.getInstalledPackages(0);
        } catch (Exception e) {
            PushHelper.getLogger().debug("find gms", e);
        }
        // A failed package query leaves packs null, which is treated as an empty list.
        int installedAppCount = packs == null ? 0 : packs.size();
        for (int i = 0; i < installedAppCount; i++) {
            PackageInfo pi = packs.get(i);
            ApplicationInfo ai = pi.applicationInfo;
            if (ai.processName != null && ai.processName.contains("com.google.android.gms")) {
                mGmsInstalled = 1;
                break;
            }
        }

        return mGmsInstalled;
    }

    /**
     * 网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean connectionState = false;
        try {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            // Connected only when an active network exists and reports isConnected. Any exception
            // is logged and reported as not connected.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                connectionState = true;
            }
        } catch (Throwable e) {
            PushHelper.getLogger().info("checkNetConnection crash", e);
        }
        return connectionState;
    }

    /**
     * Asks the ColorOS push SDK, through reflection, whether push is supported. The answer is
     * cached in DeviceInfo.cachedFlag as 1 or 0.
     */
    public static boolean isColorOsSupportPush(Context context) {
        boolean isSupport = false;

        // Any value other than -1 is taken as an earlier answer, and 1 means supported.
        if(DeviceInfo.cachedFlag != -1) {
            return DeviceInfo.cachedFlag == 1;
        }

        int cachedFlag = 0;
        try {
            Class pushManager = Class.forName("com.coloros.mcssdk.PushManager");
            if(pushManager == null){
                return false;
            }
            // Calls the static isSupportPush(Context) method; null is passed as the receiver
            // because the method is static.
            Boolean isSupportPush = (Boolean) pushManager.getMethod("isSupportPush", new Class[]{Context.class}).invoke(null, new Object[]{context});
            isSupport = isSupportPush.booleanValue();
            if(isSupport) {
                cachedFlag = 1;
            }

            // Reached only when the reflective call succeeded. A missing class or failed call
            // leaves the cache untouched, so the check runs again next time.
            DeviceInfo.cachedFlag = cachedFlag;
        } catch (Exception e) {
        }

        return isSupport;
    }

    /**
     * Reads the vivo system push config provider, whose rows are name/value pairs. It requires
     * pushEnable true, a push package name, and that package's SDK version to be at least 1200.
     * The result is cached in DeviceInfo.cachedState as 1 or 0.
     */
    public static boolean isVivoPushSupported(Context context) {
        int cachedState = 0;

        // Any value other than -1 is an earlier answer; 1 means supported.
        if(DeviceInfo.cachedState != -1) {
            return DeviceInfo.cachedState == 1;
        }

        Uri uri = Uri.parse("content://com.vivo.push.sdk.service.SystemPushConfig/config");

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        // With no provider on the device the query returns null, and "unsupported" is cached.
        if (cursor == null) {
            DeviceInfo.cachedState = cachedState;
            return false;
        }

        String pushPkgName = null;
        boolean isPushEnabled = false;
        // Scans every row. Matching is case-insensitive on the name column, and a later row for
        // the same name overwrites an earlier one.
        while (cursor.moveToNext()) {
            if ("pushPkgName".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                pushPkgName = cursor.getString(cursor.getColumnIndex("value"));
            } else if ("pushEnable".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                isPushEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
            }
        }
        cursor.close();

        // Push turned off or no push package named: cache 0 and stop before any package lookup.
        if ((!isPushEnabled) || (TextUtils.isEmpty(pushPkgName))) {
            DeviceInfo.cachedState = 0;
            return false;
        }

        CharSequence vivoPushVersion = "";
        try {
            // 128 requests the package's meta-data, the same flag getMetaDataString passes by
            // name.
            ApplicationInfo phoneManagerInfo = context.getPackageManager().getApplicationInfo(pushPkgName, 128);
            if (phoneManagerInfo.metaData != null) {
                Object sdkVersion = phoneManagerInfo.metaData.get("com.vivo.push.sdk_version");

                if (sdkVersion != null) {
                    vivoPushVersion = sdkVersion.toString();
                }
                // If the first key is absent or empty, the plain "sdk_version" key is tried
                // instead.
                if (TextUtils.isEmpty(vivoPushVersion)) {
                    sdkVersion = phoneManagerInfo.metaData.get("sdk_version");
                    if (sdkVersion != null) {
                        vivoPushVersion = sdkVersion.toString();
                    }
                }
            }
        } catch (Exception e) {
            vivoPushVersion = "";
        }
        long vivoPushVersionLong = 0L;
        try {
            // A non-numeric or empty version parses to 0, which counts as unsupported.
            vivoPushVersionLong = Long.parseLong((String) vivoPushVersion);
        } catch (Exception e) {
            vivoPushVersionLong = 0L;
        }
        // For example "1300" gives true and caches 1, while "1199" or "" gives false and caches 0.
        boolean isTrue = vivoPushVersionLong >= 1200L;
        if(isTrue) {
            cachedState = 1;
        }
        DeviceInfo.cachedState = cachedState;
        return isTrue;
    }

    /**
     * 获取应用信息，包括名称，包名，版本号.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            getLogger().warn(e);
        }
        return packageInfo;
    }

    /**
     * Finds the receivers in this package that handle the app's push action, instantiates the
     * first one through its no-arg constructor, and caches it. Returns null if none is declared or
     * instantiation fails.
     */
    private static BroadcastReceiver getPushReceiver(Context context) {
        if(pushReceiver != null) {
            return pushReceiver;
        }
        if (pushReceiver == null) {
            String root = context.getPackageName();
            String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
            Intent intent = new Intent(action);
            intent.setPackage(root);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfos = pm.queryBroadcastReceivers(intent, PackageManager.MATCH_ALL);
            if (resInfos == null || resInfos.size() == 0) {
                PushHelper.getLogger().error("get pushReceiver class error, can't find.");
                return null;
            }

            // Only the first match is used when several receivers declare the action.
            ResolveInfo resInfo = resInfos.get(0);
            String className = resInfo.activityInfo.name;
            try {
                pushReceiver = (BroadcastReceiver) Class.forName(className).newInstance();
            } catch (Throwable t) {
                PushHelper.getLogger().error("get pushReciever error. " + t.getMessage());
            }
        }
        return pushReceiver;
    }

    /**
     * Turns on log output for the shared logger only if "key_show_log" is true in the InnerConfig
     * preferences. There is no path here that disables it.
     */
    public static void applyLogConfig(Context context){
        if(PreferenceUtils.getBooleanPreference(context, "InnerConfig", "key_show_log", false)){
            com.renvozo.library.optimus.log.LogManager.enable(PushHelper.getLogger());
        }
    }

    /**
     * Stores the flag under "turn" plus the channel number, e.g. channel 3 uses "turn3". Turning
     * off removes the key instead of storing false; isTurnOn's default of false covers that case.
     */
    public static void setTurnState(Context context, int channel, boolean on) {
        final String turnOnKey = "turn" + channel;
        if(on) {
            PreferenceUtils.setBooleanPreference(context, "InnerConfig", turnOnKey, on);
        } else {
            PreferenceUtils.removePreference(context, "InnerConfig", turnOnKey);
        }
    }

    public static boolean isTurnOn(final Context context, int channel) {
        final String turnOnKey = "turn" + channel;
        return PreferenceUtils.getBooleanPreference(context, "InnerConfig", turnOnKey, false);
    }

    public static void scheduleAlarm(Context context, PendingIntent pendingIntent, long delay) {

        // The delay is in milliseconds and is added to wall-clock time to match RTC_WAKEUP.
        long triggerAtMillis = System.currentTimeMillis() + delay;
        // The log text is for display only. A delay of 30000 logs "30.0s", and 120000 logs
        // "2.0min".
        String msg = delay <= 60 * 1000 ? "Schedule alarm after " + delay * 1.0 / 1000 + "s" : "Schedule alarm after " + delay * 1.0 / 60 / 1000 + "min";
        PushHelper.getLogger().info(msg);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // Uses the exact and doze-tolerant alarm API the platform level allows, falling back
            // to set() on the oldest versions. Failures are logged, not thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }
        } catch (Throwable t) {
            PushHelper.getLogger().info("setAlarmSchedule", t);
        }
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    /**
     * Delivers a push intent. If a receiver class could be resolved, that instance's onReceive is
     * called directly; otherwise a normal package-scoped broadcast is sent.
     */
    private static void sendPushBroadcast(final Context context, Intent intent) {
        final BroadcastReceiver receiver = getPushReceiver(context);
        if (receiver != null) {

            //转到主线程并执行
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends action code 10001 with the channel and token. An empty token sends nothing.
     */
    public static void sendTokenBroadcast(final Context context, final String token, int channel) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Bundle bundle = new Bundle();
        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        bundle.putInt("key_action", 10001);
        bundle.putInt("key_channel", channel);
        bundle.putString("key_token", token);

        intent.putExtras(bundle);
        sendPushBroadcast(context, intent);
    }

    /**
     * Sends action code 10000 with the payload, channel, clicked flag and arrival-statistic flag.
     * An empty payload sends nothing.
     */
    public static void sendPayloadBroadcast(final Context context, final String payload, int channel, boolean clicked, boolean arrivalStatistic) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        Bundle bundle = new Bundle();
        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        bundle.putInt("key_action", 10000);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_clicked", clicked);
        bundle.putBoolean("key_arrivalStatistic", arrivalStatistic);
        bundle.putString("key_payload", payload);

        intent.putExtras(bundle);
        sendPushBroadcast(context, intent);
    }

    public static void sendResultBroadcast(final Context context, boolean result,
                                           final String token, int channel, long uid, String imei, String gid, final String msg) {
        // Nothing is sent unless the token is non-empty, the context is non-null and at least one
        // of uid, imei or gid is present. Only the identifiers that are present go into the
        // bundle.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if(context == null) {
            return;
        }
        if(uid == 0L
                && TextUtils.isEmpty(imei)
                && TextUtils.isEmpty(gid)) {
            return;
        }
        Bundle bundle = new Bundle();
        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        // Action code 10100 marks a bind result; sendUnbindResultBroadcast has the same layout
        // under 10101.
        bundle.putInt("key_action", 10100);
        bundle.putString("key_token", token);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_result", result);
        if(!TextUtils.isEmpty(msg))
            bundle.putString("key_msg", msg);
        if(uid != 0L) {
            bundle.putLong("key_uid", uid);
        }
        if(!TextUtils.isEmpty(imei)) {
            bundle.putString("key_imei", imei);
        }
        if(!TextUtils.isEmpty(gid)) {
            bundle.putString("key_gid", gid);
        }

        intent.putExtras(bundle);
        sendPushBroadcast(context, intent);
    }

    public static void sendUnbindResultBroadcast(final Context context, boolean result,
                                           final String token, int channel, long uid, String imei, String gid, final String msg) {
        // Same guards and bundle layout as sendResultBroadcast; only the action code differs.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if(context == null) {
            return;
        }
        if(uid == 0L
                && TextUtils.isEmpty(imei)
                && TextUtils.isEmpty(gid)) {
            return;
        }
        Bundle bundle = new Bundle();
        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        bundle.putInt("key_action", 10101);
        bundle.putString("key_token", token);
        bundle.putInt("key_channel", channel);
        bundle.putBoolean("key_result", result);
        if(!TextUtils.isEmpty(msg))
            bundle.putString("key_msg", msg);
        if(uid != 0L) {
            bundle.putLong("key_uid", uid);
        }
        if(!TextUtils.isEmpty(imei)) {
            bundle.putString("key_imei", imei);
        }
        if(!TextUtils.isEmpty(gid)) {
            bundle.putString("key_gid", gid);
        }

        intent.putExtras(bundle);
        sendPushBroadcast(context, intent);
    }

    /**
     * 原始设备对应的token广播，特别是离线推送服务下对应不同离线推送渠道的token
     * @param result 原始离线token获取是否成功
     * @param manuToken 离线token
     * @param manuChannel 离线推送渠道
     * @param appLang 当前语言
     */
    public static void sendManuTokenBroadcast(final Context context, boolean result,
                                              final String token, int channel, String manuToken, int manuChannel, String appLang, String country, final String msg) {
        // Requires a context plus both the push token and the device-vendor token; otherwise
        // nothing is sent. Extras go straight onto the intent, and language, country and message
        // are added only when non-empty.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(manuToken)) {
            return;
        }

        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        // Action code 10003 carries the vendor token and channel alongside the push token and
        // channel.
        intent.putExtra("key_action", 10003);
        intent.putExtra("key_token", token);
        intent.putExtra("key_channel", channel);
        intent.putExtra("key_token_manu", manuToken);
        intent.putExtra("key_channel_manu", manuChannel);
        if (!TextUtils.isEmpty(appLang))
            intent.putExtra("key_app_lang", appLang);
        if (!TextUtils.isEmpty(country))
            intent.putExtra("key_country", country);
        intent.putExtra("key_result", result);
        if (!TextUtils.isEmpty(msg))
            intent.putExtra("key_msg", msg);

        sendPushBroadcast(context, intent);
    }

    public static void sendTokenResultBroadcast(final Context context, boolean result,
                                              final String token, int channel, String appLang, String country, final String msg) {
        // Sends action code 10002 with the token, channel and result. Language, country and
        // message are included only when non-empty, and a null context or empty token sends
        // nothing.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String action = "com.renvozo.pushkit.action." + PushHelper.getMetaDataString(context, "PUSH_KIT_APP_ID");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());

        intent.putExtra("key_action", 10002);
        intent.putExtra("key_token", token);
        intent.putExtra("key_channel", channel);
        if (!TextUtils.isEmpty(appLang))
            intent.putExtra("key_app_lang", appLang);
        if (!TextUtils.isEmpty(country))
            intent.putExtra("key_country", country);
        intent.putExtra("key_result", result);
        if (!TextUtils.isEmpty(msg))
            intent.putExtra("key_msg", msg);

        sendPushBroadcast(context, intent);
    }
}

/*
 * Builds the shared query parameters sent with ad API requests and signs them. addCommonParams
 * fills device, app, network and locale fields through putIfAbsent, so values the caller already
 * set are kept. signRequest should run after all parameters are in place: it signs the current
 * values with the URL path, then adds sig, sigTime and sigVersion. Device readers that may yield
 * null are wrapped by nullToEmpty before being stored.
 */
package com.renvozo.oxygen.ad.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.oxygen.framework.common.api.ApiParams;
import com.renvozo.oxygen.framework.common.api.net.NetErrorCodes;
import com.renvozo.oxygen.framework.common.util.AnalyticsUtils;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.CountryLocationHelper;
import com.renvozo.oxygen.framework.common.util.LanguageTagUtils;
import com.renvozo.secret.SigEntity;

import java.util.Collection;
import java.util.HashMap;

public class ApiParamHelper {
    private static final String TAG = "com.renvozo.oxygen.ad.b.a";
    /**
     * Holds the SIM serial once read; an empty or null value means it is read again on the next
     * call.
     */
    private static String cachedIccid = "";

    /**
     * @return iccid
     */
    @SuppressLint("MissingPermission")
    public static String getIccid() {
        // Once non-empty, the cached value is returned with no permission check. Without
        // READ_PHONE_STATE the empty cache is returned, and on Android 10 and later the result is
        // always an empty string and nothing is cached. An exception also gives an empty string,
        // while a null serial is stored and returned as null.
        if (TextUtils.isEmpty(cachedIccid)) {
            try {
                if (ActivityCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // return empty
                    return cachedIccid;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    cachedIccid = ((TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
        return cachedIccid;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
    public static void addCommonParams(ApiParams params) {
        if (params != null) {
            // gid is added only when an analytics id exists, so an empty id leaves the key absent
            // rather than empty.
            if (!TextUtils.isEmpty(AnalyticsUtils.getAnalyticsId())) {
                params.putIfAbsent("gid", AnalyticsUtils.getAnalyticsId());
            }
            params.putIfAbsent("version", nullToEmpty(String.valueOf(AppEnvironment.getInstance().getVersionCode())));
            try {
                params.putIfAbsent("iccid", nullToEmpty(getIccid()));
            } catch (Exception e) {
                Debug.logError(TAG, "iccid error = " + e.getMessage());
            }
            params.putIfAbsent("imei", nullToEmpty(DeviceUtil.getImei()));
            params.putIfAbsent("android_id", nullToEmpty(getAndroidId()));
            params.putIfAbsent("mac", nullToEmpty(DeviceUtil.getMacAddress()));
            params.putIfAbsent("client_language", nullToEmpty(LanguageTagUtils.getScriptLanguageTag()));
            params.putIfAbsent("client_os", nullToEmpty(DeviceUtil.getOsVersion()));
            params.putIfAbsent("os_type", "android");
            params.putIfAbsent("client_model", nullToEmpty(DeviceUtil.getDeviceModel()));
            params.putIfAbsent("client_network", nullToEmpty(NetworkUtils.getNetworkType(BaseApplication.getApplication())));
            params.putIfAbsent("client_operator", nullToEmpty(ClientInfoUtils.getOperator(BaseApplication.getApplication())));
            params.putIfAbsent("client_channel_id", nullToEmpty(AppEnvironment.getChannel()));
            params.putIfAbsent("country_code", getCountryCode());
        }
    }

    /**
     * Does nothing for an empty URL, a null params object or a map with no parameters. Only the
     * values, in the map's iteration order, go into the signer's array; keys are not included.
     */
    public static void signRequest(String url, ApiParams params, String secretKey) {
        if (TextUtils.isEmpty(url) || params == null) {
            return;
        }
        HashMap<String, String> paramsMap = params.toMap();
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }
        Collection<String> values = paramsMap.values();
        Object[] values0 = values.toArray(new Object[values.size()]);

        int paramsCount = values.size() + 1;
        String[] paramArray = new String[paramsCount];
        for (int i = 0; i < values0.length; i++) {
            try {
                paramArray[i] = String.valueOf(values0[i]);
            } catch (Exception e) {
                Debug.logException(e);
            }
        }
        // Keeps only the path after the host. If the host is followed by /v1/ad/list, the slash
        // after the host plus one gives the start, and the result is v1/ad/list. With no slash
        // after the host, indexOf gives -1, the index becomes 0 and the URL stays whole.
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(host)) {
            int bodyIndex = url.indexOf("/", url.indexOf(host) + host.length());
            bodyIndex += 1;
            if (bodyIndex <= url.length()) {
                url = url.substring(bodyIndex);
            }
        }

        SigEntity entity = SigEntity.generatorSig(url, paramArray, secretKey, BaseApplication.getApplication());
        // The three signature fields are put after signing, so they are not part of the signed
        // values.
        params.put("sig", entity.sig);
        params.put("sigTime", entity.sigTime);
        params.put("sigVersion", entity.sigVersion);
    }

    /**
     * 获取失败时返回空字符串
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Catches any Throwable, not only exceptions.
        try {
            return Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 值为网络错误码时返回null
     */
    public static String nullIfPlaceholder(String v) {
        // Null or empty input is returned unchanged. A value equal to one of the three error codes
        // becomes null, and anything else passes through.
        if (TextUtils.isEmpty(v)) {
            return v;
        }
        return NetErrorCodes.errorGeneric.equals(v)
                || NetErrorCodes.errorHttpProtocol.equals(v)
                || NetErrorCodes.errorServer.equals(v) ? null : v;
    }

    @NonNull
    private static String getCountryCode() {
        String countryCode = CountryLocationHelper.getCountryCode();
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }
}

/*
 * Picks a country code from the SIM, then the current network, then the default locale. It reports
 * the result through the listener synchronously, on the calling thread.
 */
package com.renvozo.countrylocation;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 定位所在国家：依次取SIM卡国家、当前网络国家、系统地区
 */
public class Localizer {

    public enum Type {
        SIM, NETWORK, LOCALE
    }

    public static void locate(Context context, CountryLocationListener listener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony == null ? null : telephony.getSimCountryIso();
        Type type = Type.SIM;
        // The network is tried only when the SIM gives nothing and telephony exists.
        if (TextUtils.isEmpty(code) && telephony != null) {
            code = telephony.getNetworkCountryIso();
            type = Type.NETWORK;
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
            type = Type.LOCALE;
        }
        // onFailed fires only when all three sources are empty.
        if (TextUtils.isEmpty(code)) {
            listener.onFailed();
            return;
        }
        // Locale.US keeps the case mapping independent of the device locale, so "cn" becomes "CN".
        code = code.toUpperCase(Locale.US);
        listener.onSuccess(type, code, new LocationBean(code));
    }
}

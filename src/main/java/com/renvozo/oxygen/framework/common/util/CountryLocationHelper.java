/*
 * Keeps the country found by Localizer in the country_location config table. locate saves the code
 * on success, and the other methods read it back. Before any success the stored code is empty, so
 * isChina and isTaiwan are false and needsLocationRefresh is true; after one success it stays
 * false, since nothing here clears the code.
 */
package com.renvozo.oxygen.framework.common.util;

import com.renvozo.countrylocation.CountryLocationListener;
import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.prefs.ConfigReader;

/**
 * 所在国家：定位成功后保存国家编码，之后读取保存的编码；未定位时为空
 */
public class CountryLocationHelper {

    private static final String TABLE = "country_location";
    private static final String KEY_COUNTRY_CODE = "country_code";

    public static String getCountryCode() {
        return ConfigReader.getString(TABLE, KEY_COUNTRY_CODE, "");
    }

    public static boolean isChina() {
        return "CN".equals(getCountryCode());
    }

    public static boolean isTaiwan() {
        return "TW".equals(getCountryCode());
    }

    /**
     * 还没有定位到国家时需要定位
     */
    public static boolean needsLocationRefresh() {
        return getCountryCode().isEmpty();
    }

    /**
     * 定位国家，成功时先保存编码再通知 listener
     */
    public static void locate(final CountryLocationListener listener) {
        Localizer.locate(BaseApplication.getApplication(), new CountryLocationListener() {
            @Override
            public void onSuccess(Localizer.Type type, String result, LocationBean locationBean) {
                // The code is stored before the caller hears of it, so a listener that calls
                // getCountryCode inside onSuccess already sees the new value. Failure and timeout
                // store nothing and keep any earlier code.
                ConfigReader.setString(TABLE, KEY_COUNTRY_CODE, result);
                listener.onSuccess(type, result, locationBean);
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onTimeOut() {
                listener.onTimeOut();
            }

            @Override
            public void onLocationChanged(double latitude, double longitude) {
                listener.onLocationChanged(latitude, longitude);
            }
        });
    }
}

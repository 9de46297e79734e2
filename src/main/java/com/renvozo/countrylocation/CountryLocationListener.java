package com.renvozo.countrylocation;

/**
 * 国家定位结果回调
 */
public interface CountryLocationListener {

    /**
     * @param type   定位来源
     * @param result 国家编码（ISO 3166，大写，如 CN）
     */
    void onSuccess(Localizer.Type type, String result, LocationBean locationBean);

    void onFailed();

    void onTimeOut();

    void onLocationChanged(double latitude, double longitude);
}

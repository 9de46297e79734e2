/*
 * Immutable holder of the country code handed to onSuccess.
 */
package com.renvozo.countrylocation;

/**
 * 一次定位得到的国家
 */
public class LocationBean {

    private final String countryCode;

    public LocationBean(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

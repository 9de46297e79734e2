/*
 * Carries suggested profile values (avatar, birthday, name, city, country, gender and province) as
 * a plain bean that OauthBean holds in its suggested_data field.
 */
package com.renvozo.oxygen.framework.common.api.bean;

import com.renvozo.oxygen.framework.common.bean.BaseBean;

public class SuggestionBean extends BaseBean {
    private static final long SERIAL_VERSION_UID = -271818943993881628L;

    /**
     * 建议的头像
     */
    private String suggested_avatar;

    /**
     * 建议的生日
     */
    private String suggested_birthday;

    /**
     * 建议的城市
     */
    private int suggested_city;

    /**
     * 建议的国家
     */
    private int suggested_country;

    /**
     * 建议的性别
     */
    private int suggested_gender;

    /**
     * 建议的用户名
     */
    private String suggested_name;

    /**
     * 建议的省
     */
    private int suggested_province;

    /**
     * Avatar, birthday and name are Strings that stay null until set; city, country, gender and
     * province are ints that read as 0 when never assigned, so an unset value can't be told apart
     * from an explicit 0.
     */
    public String getSuggestedAvatar() {
        return suggested_avatar;
    }

    public String getSuggestedBirthday() {
        return suggested_birthday;
    }

    public int getSuggestedCity() {
        return suggested_city;
    }

    public int getSuggestedCountry() {
        return suggested_country;
    }

    public int getSuggestedGender() {
        return suggested_gender;
    }

    public String getSuggestedName() {
        return suggested_name;
    }

    public int getSuggestedProvince() {
        return suggested_province;
    }

    /**
     * Each setter stores the value as given, with no null or range check, so any validation of the
     * int values is up to the caller.
     */
    public void setSuggestedAvatar(String suggested_avatar) {
        this.suggested_avatar = suggested_avatar;
    }

    public void setSuggestedBirthday(String suggested_birthday) {
        this.suggested_birthday = suggested_birthday;
    }

    public void setSuggestedCity(int suggested_city) {
        this.suggested_city = suggested_city;
    }

    public void setSuggestedCountry(int suggested_country) {
        this.suggested_country = suggested_country;
    }

    public void setSuggestedGender(int suggested_gender) {
        this.suggested_gender = suggested_gender;
    }

    public void setSuggestedName(String suggested_name) {
        this.suggested_name = suggested_name;
    }

    public void setSuggestedProvince(int suggested_province) {
        this.suggested_province = suggested_province;
    }
}

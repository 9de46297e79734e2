/*
 * Gson fills abCodes from the ab_codes array, one AbCodesBean per entry. getAbCodes returns null
 * when the key is absent, and a missing code reads as 0.
 */
package com.renvozo.oxygen.common.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A/B 实验信息（ABTestingManager.getCodes 的 JSON）
 */
public class AbCodeResultBean {
    @SerializedName("ab_codes")
    private List<AbCodesBean> abCodes;

    public List<AbCodesBean> getAbCodes() {
        return abCodes;
    }

    public static class AbCodesBean {
        private int code;

        public int getCode() {
            return code;
        }
    }
}

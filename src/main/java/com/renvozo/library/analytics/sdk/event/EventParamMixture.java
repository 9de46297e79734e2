/*
 * Counts the experiment codes in an event's A/B info and hands the raw text and the count to a
 * listener; with no listener mix does nothing.
 */
package com.renvozo.library.analytics.sdk.event;

import org.json.JSONObject;

/**
 * 公参混入：每条事件带上当前的 A/B 实验信息，并把它报给监听者。
 */
public class EventParamMixture {
    private final EventParamMixtureListener listener;

    public EventParamMixture(EventParamMixtureListener listener) {
        this.listener = listener;
    }

    public interface EventParamMixtureListener {
        void onResult(AbCodeResult result);
    }

    /**
     * @param abInfo ABTestingManager 保存的 {"ab_codes":[{"code":..}, ..]}
     */
    public void mix(String abInfo) {
        if (listener == null) {
            return;
        }
        // A null abInfo, text that is not JSON, or no ab_codes array all give 0;
        // {"ab_codes":[{..},{..}]} gives 2.
        int count = 0;
        try {
            count = abInfo == null ? 0 : new JSONObject(abInfo).getJSONArray("ab_codes").length();
        } catch (Exception ignored) {
            // not a code list: counts as none
        }
        // The listener is called even when the count is 0, with the raw string, which may be null.
        listener.onResult(new AbCodeResult(abInfo, count));
    }

    /**
     * value 为实验信息，code 为其中实验编号的个数
     */
    public static class AbCodeResult {
        private final String value;
        private final int code;

        AbCodeResult(String value, int code) {
            this.value = value;
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public int getCode() {
            return code;
        }
    }
}

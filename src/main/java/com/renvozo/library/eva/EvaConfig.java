package com.renvozo.library.eva;

import android.os.Bundle;

/**
 * The packaging values of one build; missing values give the caller's default.
 */
public class EvaConfig {
    private static final String KEY_CHANNEL = "channel";

    private final Bundle values;

    EvaConfig(Bundle values) {
        this.values = values;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getBoolean(key, defaultValue);
    }

    /**
     * The channel id, "" when the build names none.
     */
    public String getChannel() {
        Object channel = values.get(KEY_CHANNEL);
        return channel != null ? String.valueOf(channel) : "";
    }
}

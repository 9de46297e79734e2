/*
 * Saves device properties as strings in the settings table under a prop_ prefix and exports the
 * keys in ALL as one JSON object.
 */
package com.renvozo.library.analytics.sdk.property;

import android.content.Context;

import com.renvozo.library.analytics.sdk.db.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备属性，存于设置表（键前缀 prop_），随上传报文发送
 */
public class PropertyStore {
    private final Context context;

    public PropertyStore(Context context) {
        this.context = context;
    }

    public Object get(String key) {
        return DbHelper.getString(context, "prop_" + key, null);
    }

    public void put(String key, Object value) {
        // Non-null values are stored through String.valueOf, so get returns a String; null deletes
        // the entry.
        DbHelper.putString(context, "prop_" + key, value == null ? null : String.valueOf(value));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : PropertyKeys.ALL) {
            // putOpt skips properties that have no stored value.
            json.putOpt(key, get(key));
        }
        return json;
    }
}

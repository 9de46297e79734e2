/*
 * Ordered list of request parameters kept as two parallel lists, where the key at index i pairs
 * with the value at index i. Callers fill it with the put methods and then read it back as a map
 * for request bodies or as a URL-encoded query string for GET requests. Duplicate keys are kept,
 * except when added through putIfAbsent.
 */
package com.renvozo.oxygen.framework.common.api;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ApiParams {

    /**
     * keys and values must grow together, and every put method adds to both so that the indexes
     * stay aligned.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();

    /**
     * Returns the first matching position, so when a key is duplicated getValue only finds its
     * earliest value.
     */
    private int indexOfKey(String key) {
        if (keys.contains(key))
            return keys.indexOf(key);
        return -1;
    }

    public String keyAt(int index) {
        if (index >= 0 && index < keys.size())
            return keys.get(index);
        return "";
    }

    public String getValue(String key) {
        int index = indexOfKey(key);
        if (index >= 0 && index < keys.size())
            return values.get(index);
        return null;
    }

    /**
     * Later duplicates overwrite earlier ones in the map, so putting "a"=1 and then "a"=2 yields
     * {a=2}.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>(keys.size());
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }

    public void putDouble(String key, double value) {

        keys.add(key);
        values.add(String.valueOf(value));
    }

    public void putInt(String key, int value) {

        keys.add(key);
        values.add(String.valueOf(value));
    }

    /**
     * Empty or null keys are dropped silently, but a null value is still stored.
     */
    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        keys.add(key);
        values.add(value);
    }

    /**
     * Pairs whose value is null are skipped, and a separator is only written between pairs that
     * are emitted. For example, keys a, b, c with values "1", null, "x y" give "a=1&c=x+y".
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (int i = 0; i < this.size(); i++) {
            String value = valueAt(i);
            if (value != null) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(keyAt(i)) + "=" + URLEncoder.encode(valueAt(i)));
            }
        }
        return sb.toString();
    }

    public String valueAt(int index) {

        if (index >= 0 && index < keys.size())
            return values.get(index);
        return null;
    }

    /**
     * <p>
     * 放入参数时若key已存在，则不放入
     * </p>
     */
    public void putIfAbsent(String key, String value) {
        if (TextUtils.isEmpty(key))
            return;

        if (containsKey(key))
            return;

        keys.add(key);
        values.add(value);
    }

    public boolean containsKey(String key) {
        return keys.contains(key);
    }

    public int size() {
        return keys.size();
    }
}

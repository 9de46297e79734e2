/*
 * Typed reads of an effect's parameter map. Each getter fetches by key and converts, returning
 * null, 0 or false rather than throwing when a key is missing or a value does not fit.
 */
package com.renvozo.core.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A parameter dictionary of an effect (as read from its plist): keys in their order, values are
 * numbers, booleans, strings or dictionaries.
 */
public class MteDict extends LinkedHashMap<String, Object> {

    public Object objectForKey(String key) {
        return get(key);
    }

    public MteDict dictForKey(String key) {
        Object value = get(key);
        return value instanceof MteDict ? (MteDict) value : null;
    }

    public String stringValueForKey(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String stringValueForIndex(int index) {
        // The index follows insertion order; a new list is built on each call, and an index out of
        // range throws IndexOutOfBoundsException.
        Object value = new ArrayList<>(values()).get(index);
        return value == null ? null : value.toString();
    }

    public int intValueForKey(String key) {
        // Truncates toward zero after the float read, so "2.9" gives 2.
        return (int) floatValueForKey(key);
    }

    public float floatValueForKey(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            // The value is trimmed before parsing, so " 1.5 " reads as 1.5; text that does not
            // parse gives 0.
            return value == null ? 0 : Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean booleanValueForKey(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // Uses the integer part, so 0.5 counts as false.
            return ((Number) value).intValue() != 0;
        }
        // Text is true for "true" or "YES" in any case; anything else is false.
        return value != null && (Boolean.parseBoolean(value.toString().trim()) || "YES".equalsIgnoreCase(value.toString().trim()));
    }
}

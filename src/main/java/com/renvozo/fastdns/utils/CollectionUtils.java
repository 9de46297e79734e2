/*
 * Null-tolerant checks: a null collection or array counts as empty and a null collection has size
 * 0, so callers need no separate null test.
 */
package com.renvozo.fastdns.utils;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}

package com.renvozo.oxygen.framework.common.util;

/**
 * Keys of the server's JSON answers that this build agrees on with its servers.
 */
public class JsonKeyProvider {

    private static final String CONTENT_KEY = "o2cam_android";

    /**
     * The key under "update" that holds the update entry as a JSON string.
     */
    public static String getContentKey() {
        return CONTENT_KEY;
    }
}

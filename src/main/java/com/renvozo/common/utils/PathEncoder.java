package com.renvozo.common.utils;

import android.net.Uri;

/**
 * Encodes a file path for use as a URI path: each segment percent-encoded, the slashes kept.
 */
public class PathEncoder {

    public static String encode(String path) {
        return path == null ? null : Uri.encode(path, "/");
    }
}

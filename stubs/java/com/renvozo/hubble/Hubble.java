package com.renvozo.hubble;

import okhttp3.BuildConnectionListener;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the maker's connection pre-builder library, which this build does not bundle. The
 * push kit probes it (PushUtils.isHubbleSupported) and runs without it, as it would without the
 * library: every call says it is not there.
 */
public class Hubble {

    public static void buildConnection(OkHttpClient client, BuildConnectionListener listener, String[] urls) {
        throw new UnsupportedOperationException("hubble is not bundled");
    }
}

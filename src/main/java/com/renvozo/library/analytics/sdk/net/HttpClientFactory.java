/*
 * Lazily builds one OkHttpClient with a 10 s connect and 30 s read timeout and wraps it in
 * HttpClient instances.
 */
package com.renvozo.library.analytics.sdk.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 统计、云控和 A/B 请求共用一个 OkHttpClient
 */
public class HttpClientFactory {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static HttpClient create(String url) {
        // Each call returns a new HttpClient over the same shared OkHttpClient.
        return new HttpClient(getClient());
    }
}

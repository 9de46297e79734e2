package com.renvozo.libmtsns.net.api;

/**
 * Hears a run of requests: each one's start, upload progress, answer or error, then the end of the
 * run. onResponse returns whether the run goes on with the next request.
 */
public interface RequestListener {
    void onStart(String url, long startTime);

    void onProgress(String url, long startTime, int progress);

    boolean onResponse(String url, long startTime, String body);

    void onError(String url, long startTime, int code, Exception error);

    void onFinish();
}

/*
 * Ties an in-flight HttpRequest to its start time and URL, the two keys cancellation matches on.
 */
package com.renvozo.libmtsns.net.model;

import com.renvozo.grace.http.HttpRequest;

public class RequestTask {
    public long startTime;
    public String url;
    public HttpRequest request;

    public RequestTask(long startTime, String url, HttpRequest requestBase) {
        this.startTime = startTime;
        this.url = url;
        this.request = requestBase;
    }
}

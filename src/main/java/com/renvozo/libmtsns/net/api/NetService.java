/*
 * Contract for sending one or more HTTP requests, blocking or on a worker, and cancelling them by
 * URL.
 */
package com.renvozo.libmtsns.net.api;

import com.renvozo.libmtsns.net.model.RequestParams;

public interface NetService {
    public void send(RequestListener requestListener, RequestParams... requestParams);

    public void cancel(String url);

    void sendAsync(RequestListener requestListener, RequestParams... requestParams);

}

/*
 * Receives per-URL notifications of progress, errors and the connected address and port.
 */
package com.renvozo.grace.http.callback;

import java.net.InetAddress;

public interface HttpEventListener {
    void onProgress(String url, float progress);

    void onError(String url, Exception e);

    void onConnected(String url, InetAddress address, int port);
}

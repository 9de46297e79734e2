/*
 * Forwards every send, sendAsync and cancel call unchanged to one shared NetService. The
 * constructor fills that static delegate with the HttpRequestManager singleton only if it is still
 * null, so any delegate already set is kept. Callers get the proxy through getInstance, which
 * builds it lazily on first use.
 */
package com.renvozo.libmtsns.net.impl;

import com.renvozo.libmtsns.net.model.RequestParams;
import com.renvozo.libmtsns.net.api.NetService;
import com.renvozo.libmtsns.net.api.RequestListener;

public class HttpProxy implements NetService {
    static NetService delegate;
    static volatile HttpProxy instance;

    private HttpProxy() {
        if (delegate == null) {
            delegate = HttpRequestManager.getInstance();
        }

    }

    public static HttpProxy getInstance() {
        if (instance == null) {
            instance = new HttpProxy();
        }
        return instance;
    }

    @Override
    public void send(RequestListener requestListener, RequestParams... requestParams) {
        delegate.send(requestListener, requestParams);
    }

    @Override
    public void cancel(String url) {
        delegate.cancel(url);
    }

    @Override
    public void sendAsync(RequestListener requestListener, RequestParams... requestParams) {
        delegate.sendAsync(requestListener, requestParams);
    }

}

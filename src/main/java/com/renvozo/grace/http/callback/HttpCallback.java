/*
 * Bridges OkHttp's Callback to library-level handlers. The inner callback passes failures along
 * with the stored request and wraps each response in an HttpResponse before calling the abstract
 * methods, so setRequest must run before the call completes.
 */
package com.renvozo.grace.http.callback;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class HttpCallback {

    private HttpRequest request;

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    private Callback callback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            HttpCallback.this.onFailure(request, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Pairs the raw OkHttp response with the stored request.
            HttpCallback.this.onResponse(new HttpResponse(getRequest(), response));
        }
    };


    public HttpRequest getRequest() {
        return request;
    }

    public abstract void onFailure(HttpRequest request, Exception e);

    public abstract void onResponse(HttpResponse response);
}

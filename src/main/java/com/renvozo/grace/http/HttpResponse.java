/*
 * Pairs an HttpRequest with the OkHttp Response it produced and reads status, headers and body
 * from it. When either side is null it returns a fallback instead: an empty URL, code -1, or null.
 */
package com.renvozo.grace.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * 该类主要保存了http请求的响应结果
 * 携带http请求url，http响应状态码，响应header，响应消息
 */
public class HttpResponse {
    private HttpRequest httpRequest;
    private Response httpResponse;

    public HttpResponse(HttpRequest httpRequest, Response httpResponse) {
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
    }

    /**
     * 返回请求地址
     *
     * @return 请求URL的String
     */
    public String getUrl() {
        return httpRequest == null ? "" : httpRequest.getUrl();
    }

    public Response getResponse() {
        return httpResponse;
    }

    public int getCode(){
        return getResponse() != null ? getResponse().code() : -1;
    }

    /**
     * 返回http响应头header的map信息
     *
     * @return http响应的header
     */
    public Map<String, List<String>> getHeaders() {
        // toMultimap groups repeated header names into one list each.
        return getResponse() != null ? getResponse().headers().toMultimap() : null;
    }

    /**
     * 返回response body数据的String
     *
     * @return response body数据的String
     */
    public String getBodyString() {
        if (getResponse() != null) {
            try {
                // string() reads the whole body into memory and closes it, so the body can be read
                // only once. A read failure is printed and gives null.
                return getResponse().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}

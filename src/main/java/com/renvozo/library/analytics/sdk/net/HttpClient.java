/*
 * Runs blocking OkHttp GET and POST calls on the calling thread and turns I/O failures into an
 * HttpResponse instead of an exception. The response carries whether a connection was made, an
 * error code, the HTTP status and the body bytes.
 */
package com.renvozo.library.analytics.sdk.net;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步 GET / POST，不抛异常：连接失败为错误码 3，读超时为错误码 4。
 */
public class HttpClient {
    private final OkHttpClient client;

    HttpClient(OkHttpClient client) {
        this.client = client;
    }

    public HttpResponse get(String url) {
        return execute(new Request.Builder().url(url).build());
    }

    public HttpResponse post(String url, byte[] body) {
        return execute(new Request.Builder().url(url).post(RequestBody.create(HttpConstants.MEDIA_TYPE, body)).build());
    }

    private HttpResponse execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            // A reply with any HTTP status counts as connected with error code 0; callers judge
            // success by the status code.
            return new HttpResponse(true, 0, response.code(), response.body().bytes());
        } catch (SocketTimeoutException e) {
            // Tells connect timeouts from read timeouts by the exception message: a message
            // containing connect gives connected false and code 3, any other timeout gives
            // connected true and code 4.
            boolean connectTimeout = String.valueOf(e.getMessage()).contains("connect");
            return new HttpResponse(!connectTimeout, connectTimeout ? 3 : 4, 0, null);
        } catch (IOException | IllegalArgumentException e) {
            // Other I/O failures give code 3 with no status or body.
            return new HttpResponse(false, 3, 0, null);
        }
    }

    /**
     * Status is 0 and body null whenever no reply arrived.
     */
    public static class HttpResponse {
        private final boolean connected;
        private final int errorCode;
        private final int statusCode;
        private final byte[] body;

        HttpResponse(boolean connected, int errorCode, int statusCode, byte[] body) {
            this.connected = connected;
            this.errorCode = errorCode;
            this.statusCode = statusCode;
            this.body = body;
        }

        public boolean isConnected() {
            return connected;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getBody() {
            return body;
        }
    }
}

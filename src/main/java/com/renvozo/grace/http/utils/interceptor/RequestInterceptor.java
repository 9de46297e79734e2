/*
 * Forces identity transfer encoding on requests marked RFBP and passes all other requests through
 * unchanged.
 */
package com.renvozo.grace.http.utils.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头处理：带 RFBP（断点续传）标记的下载请求不接受压缩传输，
 * 使收到的字节数与 Content-Length / Content-Range 及文件中的写入位置一致。
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("RFBP") != null) {
            // header replaces any Accept-Encoding value already set on the request.
            request = request.newBuilder().header("Accept-Encoding", "identity").build();
        }
        return chain.proceed(request);
    }
}

/*
 * Logs each failed attempt with its url and exception, then rethrows it so the failure still
 * propagates; responses, including error statuses, pass through unlogged.
 */
package com.renvozo.grace.http.utils.interceptor;

import com.renvozo.grace.http.utils.HttpLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络层拦截：okhttp 的每次连接重试和重定向都经过这里，记录失败的尝试及原因。
 */
public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            HttpLogger.INSTANCE.logMessage("retry", chain.request().url() + " failed: " + e);
            throw e;
        }
    }
}

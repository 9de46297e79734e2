/*
 * Runs HTTP requests through one shared OkHttpClient, built with fixed defaults and three
 * interceptors and reached through a lazily created singleton; the public constructor also allows
 * extra instances. Every path ends in executeCall, which turns an HttpRequest into a Call, stores
 * that Call on the request so it can be cancelled, and blocks on execute. A per-call HttpConfig
 * derives a temporary client from the shared one, while setConfig replaces the shared client for
 * all later calls.
 */
package com.renvozo.grace.http;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.grace.http.callback.HttpCallback;
import com.renvozo.grace.http.download.FileDownloadCallback;
import com.renvozo.grace.http.utils.HttpLogger;
import com.renvozo.grace.http.utils.interceptor.LoggingInterceptor;
import com.renvozo.grace.http.utils.interceptor.RequestInterceptor;
import com.renvozo.grace.http.utils.interceptor.RetryInterceptor;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {
    private static final String TAG = "a";
    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private static volatile HttpManager instance;

    private RequestInterceptor headerInterceptor;
    private LoggingInterceptor loggingInterceptor;
    private RetryInterceptor retryInterceptor;
    private OkHttpClient client;


    public HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(HttpConfig.DEFAULT_CONNECT_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        builder.readTimeout(HttpConfig.DEFAULT_READ_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        builder.writeTimeout(HttpConfig.DEFAULT_WRITE_TIMEOUT, java.util.concurrent.TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        headerInterceptor = new RequestInterceptor();
        loggingInterceptor = new LoggingInterceptor();
        retryInterceptor = new RetryInterceptor();
        // Application interceptors run in the order they are added, so the header interceptor sees
        // each call before the logging one. The retry interceptor is added as a network
        // interceptor, so it runs once for each network attempt, redirects included.
        builder.addInterceptor(headerInterceptor);
        builder.addInterceptor(loggingInterceptor);
        builder.addNetworkInterceptor(retryInterceptor);
        client = builder.build();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private final Response executeCall(final HttpRequest httpRequest, OkHttpClient client) throws IOException {
        Call call = client.newCall(httpRequest.build());
        // The call is stored before execute so that HttpRequest.cancel on another thread can reach
        // it while execute blocks.
        httpRequest.setCall(call);
        return call.execute();
    }

    /**
     * 准备相关callback属性
     */
    private void prepareCallback(HttpRequest httpRequest, HttpCallback callback) {
        if (httpRequest == null || callback == null) {
            return;
        }
        callback.setRequest(httpRequest);
        //下载回调时把文件保存路径交给拦截器
        if (callback instanceof FileDownloadCallback) {
            FileDownloadCallback fileCallback = (FileDownloadCallback) callback;
            Context context = httpRequest.getContext();
            // The save path is handed to the logging interceptor, keyed by the request, only when
            // the request has a context, the path is non-empty and the retry interceptor exists.
            if (context != null && !TextUtils.isEmpty(fileCallback.getFileSavePath()) && retryInterceptor != null) {
                loggingInterceptor.putSavePath(httpRequest, fileCallback.getFileSavePath());
            }
        }
    }

    private OkHttpClient buildClient(HttpConfig cfg) {
        if (client == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        // newBuilder starts from the shared client's settings, interceptors included, so only the
        // timeouts, DNS and possibly the socket factory set below differ.
        OkHttpClient.Builder builder = client.newBuilder();
        //设置连接超时
        builder.connectTimeout(cfg.getConnectTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        //设置读取超时
        builder.readTimeout(cfg.getReadTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        //设置写入超时
        builder.writeTimeout(cfg.getWriteTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        //设置dns解析
        Dns dns = cfg.getDns() != null ? cfg.getDns() : Dns.SYSTEM; //注意，如果不设置dns，那么使用系统的dns
        builder.dns(dns);


        //若设置了信任所有https证书
        if (cfg.isTrustAllCertificates()) {
            try {
                // Create a trust manager that validates certificate chains with the system key store
                final X509TrustManager trustManager = defaultTrustManager();
                // Install the trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                if (sslSocketFactory != null) {
                    // Create an ssl socket factory with the trust manager
                    builder.sslSocketFactory(sslSocketFactory, trustManager);
                }
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                HttpLogger.INSTANCE.logThrowable(e);
            }
        }
        return builder.build();
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Initialising the factory with a null KeyStore makes it load the platform's default trust
        // store. The first X509TrustManager found is returned, and finding none throws.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyManagementException("no X509TrustManager available");
    }

    public HttpResponse execute(HttpRequest httpRequest) throws IOException {
        // Uses the shared client and blocks until the response headers arrive. The returned
        // HttpResponse holds an open OkHttp response whose body still has to be read or closed.
        Response response = executeCall(httpRequest, client);
        HttpResponse httpResponse = new HttpResponse(httpRequest, response);
        return httpResponse;
    }

    /**
     * 执行网络访问
     *
     * @param httpConfig 客户端特定相关参数
     */
    public HttpResponse execute(HttpRequest httpRequest, HttpConfig httpConfig) throws IOException {
        // A null config uses the shared client. Any other config derives a new client for this
        // call only, and that client is not kept.
        Response response = executeCall(httpRequest, httpConfig == null ? client : buildClient(httpConfig));
        HttpResponse httpResponse = new HttpResponse(httpRequest, response);
        return httpResponse;
    }

    /**
     * 设置HttpClient的特定属性
     * 会保存相关配置到客户端，直到新的设置替换
     *
     * @param httpConfig 客户端特定相关参数
     */
    public void setConfig(HttpConfig httpConfig) {
        if (client == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        if (httpConfig == null) {
            throw new NullPointerException("parameters is null.");
        }
        // Replaces the shared client, so every later call made without its own config uses these
        // settings.
        client = buildClient(httpConfig);
    }

    /**
     * The request runs and blocks on the calling thread. Any exception, including one thrown by
     * onResponse itself, is printed and then passed to onFailure.
     */
    public void executeAsync(final HttpRequest httpRequest, final HttpCallback callback, final HttpConfig httpConfig) {
        try {
            prepareCallback(httpRequest, callback);
            Response response = executeCall(httpRequest, httpConfig == null ? client : buildClient(httpConfig));
            HttpResponse httpResponse = new HttpResponse(httpRequest, response);
            callback.onResponse(httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(httpRequest, e);
        }
    }
}

/*
 * Mutable per-client settings that HttpManager.buildClient copies onto an OkHttp builder, where
 * every timeout is read as milliseconds.
 */
package com.renvozo.grace.http;

import okhttp3.Dns;

/**
 * 设定重用httpclient的相关参数
 */
public final class HttpConfig {
    /**
     * These defaults are public and not final. Reassigning one changes the starting value of
     * configs created later and of the client built by each later HttpManager constructor. Each is
     * 60 * 1000L = 60000 ms.
     */
    public static long DEFAULT_CONNECT_TIMEOUT = 60 * 1000L;
    public static long DEFAULT_READ_TIMEOUT = 60 * 1000L;
    public static long DEFAULT_WRITE_TIMEOUT = 60 * 1000L;

    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT; //连接超时时间 默认60s
    private long readTimeout = DEFAULT_READ_TIMEOUT; //读取超时时间 默认60s
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT; //写入超时时间 默认60s
    private boolean trustAllCertificates = false; //是否信任所有https证书，默认不信任
    /**
     * Null makes buildClient fall back to Dns.SYSTEM.
     */
    private Dns dns = null; //是否使用自定义的dns代理

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setTrustAllCertificates(boolean trustAllCertificates) {
        this.trustAllCertificates = trustAllCertificates;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isTrustAllCertificates() {
        return trustAllCertificates;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public Dns getDns() {
        return dns;
    }
}

/*
 * Options for one lookup, read by the service chain and its services: services to skip, whether to
 * stay local, cache handling and local DNS timeouts. The config constructor copies five values and
 * leaves the rest at their defaults. The copy constructor leaves onlyCache and skipLocalIfAllowed
 * at false and shares the skipServices set with the source profile.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.FastdnsConfig;

import java.util.HashSet;

public class DnsProfile {

    /**
     * 跳过某些服务的查询
     */
    public HashSet<String> skipServices = new HashSet<String>();

    /**
     * 是否输出DNS服务器IP
     */
    public boolean withDnsServers = false;

    /**
     * 只用本地DNS服务
     */
    public boolean onlyLocalService = false;

    public boolean onlyCache = false;

    /**
     * 是否开启本地DNS Timeout之分
     */
    public boolean localTimeoutEnable = false;

    /**
     * 单次一个本地DNS的超时时间
     */
    public int localDnsQueryTimeoutMillis = 500;

    /**
     * 本地DNS轮询的时间间隔
     */
    public long localDnsPollTimeMillis = 150;

    /**
     * 本地DNS总轮询总超时时间
     */
    public long maxDnsTimeoutMillis = 3000;

    /**
     * When set, LocalService passes the lookup on to the following services, unless it is the
     * chain's last service.
     */
    public boolean skipLocalIfAllowed = false;

    /**
     * 是否忽略缓存
     */
    public boolean ignoreCache = false;


    public DnsProfile() {
    }

    public DnsProfile(FastdnsConfig config) {
        withDnsServers = config.withDnsServers;
        onlyLocalService = config.onlyLocalService;
        localTimeoutEnable = config.localDnsTimeoutEnable;
        localDnsQueryTimeoutMillis = config.localDnsQueryTimeoutMillis;
        maxDnsTimeoutMillis = config.maxLocalDnsTimeoutMillis;
    }

    public DnsProfile(DnsProfile profile) {
        this.withDnsServers = profile.withDnsServers;
        this.onlyLocalService = profile.onlyLocalService;
        this.ignoreCache = profile.ignoreCache;
        // The same set instance, so adding a name through either profile affects both.
        this.skipServices = profile.skipServices;
        this.localTimeoutEnable = profile.localTimeoutEnable;
        this.localDnsQueryTimeoutMillis = profile.localDnsQueryTimeoutMillis;
        this.localDnsPollTimeMillis = profile.localDnsPollTimeMillis;
        this.maxDnsTimeoutMillis = profile.maxDnsTimeoutMillis;
    }
}

/*
 * Carries the settings FastdnsImpl reads when it is built: logging switches, which hook targets
 * are enabled, the ordered DNS service list, and tuning numbers for caching and local lookups.
 * Many tuning values are final, so only the non-final fields can differ per instance.
 * defaultConfig seeds the service list with a LocalService.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.service.internal.LocalService;

import java.util.LinkedList;

public class FastdnsConfig {
    public final LinkedList<String> extraLibraries = new LinkedList<>();
    /**
     * Order matters: FastdnsImpl adds its own local service with addFirst, so the default list
     * becomes that service followed by LocalService.
     */
    public final LinkedList<Fastdns.DnsService> dnsServices = new LinkedList<>();
    public boolean javaEnable = true;
    public boolean nativeEnable = true;
    public boolean webviewEnable = true;
    public boolean loggingEnable = false;
    public String hostnameWhiteListed = "";
    public String hostnameBlackListed = "";
    public boolean onlyLocalService = false;

    public boolean withDnsServers = false;
    /**
     * 最大LRU缓存数量
     */
    public final int maxLruCacheSize = 88;
    public final int defaultDnsTtlSec = 50;
    /**
     * 30 * 1000 = 30000 ms, that is 30 seconds.
     */
    public final int refreshDnsPoolTimeMillis = 30 * 1000;
    public final int maxUnusedHostnameTimeMillis = 180 * 1000;
    public final int addressQualityCheckTimeout = 2000;
    /**
     * 300 * 1000 = 300000 ms, that is five minutes.
     */
    public final long cacheHostNamesDuration = 300 * 1000;
    public final boolean qualityCheckEnable = false;
    public boolean warnLongTimeDns = false;
    public boolean debugLoggingEnable = false;
    public boolean localDnsTimeoutEnable = true;
    public int localDnsQueryTimeoutMillis = 500;
    public int localDnsMaxThreadPoolSize = 4;
    public long maxLocalDnsTimeoutMillis = 1500;

    public final long dnsConsumeTimeLimitMillis = 300;
    public final boolean printDnsServiceDetail = false;
    public final int cacheNumbers = 30;
    public boolean enableLoadLibraryListener = false;

    public static FastdnsConfig defaultConfig() {
        FastdnsConfig config = new FastdnsConfig();
        config.dnsServices.addFirst(new LocalService());
        return config;
    }
}

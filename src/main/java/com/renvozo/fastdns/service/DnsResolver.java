/*
 * Answers a hostname either from the address cache alone or by walking the configured service
 * chain, and stamps the answer with the total time taken. The network type is read once per call
 * and used by both paths.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.record.AddressCacheEntry;
import com.renvozo.fastdns.record.AddressCacheKey;
import com.renvozo.fastdns.utils.StopWatch;

import java.util.List;

/**
 * 按配置的服务顺序解析主机名；onlyCache 时只读缓存。
 */
public class DnsResolver {
    private final AddressLruCache cache;
    private final ServiceChain chain;

    @SuppressWarnings("unchecked")
    public DnsResolver(AddressLruCache cache, FastdnsConfig config) {
        this.cache = cache;
        this.chain = new ServiceChain((List) config.dnsServices, config);
    }

    public Fastdns.Answer resolve(String hostname, DnsProfile profile) {
        StopWatch watch = StopWatch.start();
        int netType = NetworkType.currentType();
        Fastdns.Answer answer;
        if (profile.onlyCache) {
            // The key pairs the hostname with the network type, so an entry cached on one network
            // type is not returned on another.
            AddressCacheEntry entry = cache.get(new AddressCacheKey(hostname, netType));
            answer = entry == null ? Fastdns.Answer.createError("No cached address!", "lruCache")
                    : Fastdns.Answer.createAnswer("lruCache", 0, entry.addresses);
        } else {
            answer = chain.lookup(hostname, netType, 0, profile);
        }
        // Measured after either branch, so it covers a single cache read or the whole chain walk.
        answer.totalConsumeTimeMillis = watch.stop();
        return answer;
    }
}

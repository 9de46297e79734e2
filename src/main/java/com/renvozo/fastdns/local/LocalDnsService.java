/*
 * Sits at the head of the service chain with an LRU cache keyed by hostname and network. A fresh
 * hit is returned directly, and a miss goes down the chain and is cached. While smart living is
 * on, an expired hit is still returned, and a background task on TaskExecutor's single thread
 * looks it up again and replaces the entry.
 */
package com.renvozo.fastdns.local;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.executor.TaskExecutor;
import com.renvozo.fastdns.record.AddressCacheEntry;
import com.renvozo.fastdns.record.AddressCacheKey;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.ServiceChain;

import java.util.Map;

/**
 * 先查 LRU 缓存，未命中再交给链上后面的服务并缓存结果。
 * smart living 开启时，过期的地址仍先返回，同时在后台刷新。
 */
public class LocalDnsService extends BaseDnsService {
    private final AddressLruCache cache;
    private final FastdnsConfig config;
    private volatile boolean smartLiving;

    public LocalDnsService(AddressLruCache cache, FastdnsConfig config, Fastdns fastdns) {
        this.cache = cache;
        this.config = config;
    }

    @Override
    public Fastdns.Answer lookup(final String hostname, final int netId, final int index, final ServiceChain chain, final DnsProfile profile) {
        // The network id is part of the key, so the same host is cached separately per network.
        final AddressCacheKey key = new AddressCacheKey(hostname, netId);
        // ignoreCache only skips the read; the fresh answer is still stored below.
        AddressCacheEntry entry = profile.ignoreCache ? null : cache.get(key);
        if (entry != null && (!entry.isExpired() || smartLiving)) {
            if (entry.isExpired()) {
                // Each stale hit queues another refresh, and the stale addresses go back at once.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        store(key, chain.lookup(hostname, netId, index, profile));
                    }
                });
            }
            return Fastdns.Answer.createAnswer("lruCache", 0, entry.addresses);
        }
        // On a miss, or an expired entry without smart living, the next service in the chain
        // answers.
        Fastdns.Answer answer = chain.lookup(hostname, netId, index, profile);
        store(key, answer);
        return answer;
    }

    private void store(AddressCacheKey key, Fastdns.Answer answer) {
        // Null or empty answers are not cached, so the next lookup goes down the chain again.
        if (answer != null && answer.addresses.length > 0) {
            // The first address's ttl covers the whole entry, and a non-positive one falls back to
            // the configured default; a ttl of 0 with a default of 600 keeps the entry for 600
            // seconds.
            int ttl = answer.addresses[0].ttl > 0 ? answer.addresses[0].ttl : config.defaultDnsTtlSec;
            cache.put(key, new AddressCacheEntry(answer.addresses, ttl));
        }
    }

    @Override
    public void fbBadInetAddress(String ip) {
        // The loop runs over a snapshot, so removing entries does not disturb it. Every entry
        // holding the ip is removed, with each entry dropped at its first match.
        for (Map.Entry<AddressCacheKey, AddressCacheEntry> e : cache.snapshot().entrySet()) {
            for (Fastdns.Address address : e.getValue().addresses) {
                if (address.ip.equals(ip)) {
                    cache.remove(e.getKey());
                    break;
                }
            }
        }
    }

    @Override
    public void startSmartLiving() {
        // Written to a volatile field, so lookups on other threads see the change.
        smartLiving = true;
    }

    @Override
    public void stopSmartLiving() {
        smartLiving = false;
    }
}

/*
 * Cached addresses with an absolute expiry time, fixed at construction from the ttl in seconds.
 */
package com.renvozo.fastdns.record;

import com.renvozo.fastdns.Fastdns;

/**
 * 缓存的解析结果，按 ttl（秒）过期
 */
public class AddressCacheEntry {
    public final Fastdns.Address[] addresses;
    public final long expireTimeMillis;

    public AddressCacheEntry(Fastdns.Address[] addresses, int ttlSec) {
        this.addresses = addresses;
        // Multiplying by a long avoids int overflow for large ttl values; a ttl of 60 expires
        // 60000 ms from now.
        this.expireTimeMillis = System.currentTimeMillis() + ttlSec * 1000L;
    }

    public boolean isExpired() {
        // Expired only once the time is strictly past the deadline.
        return System.currentTimeMillis() > expireTimeMillis;
    }
}

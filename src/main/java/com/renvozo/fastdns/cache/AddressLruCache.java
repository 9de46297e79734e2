/*
 * An LRU cache from address cache keys to address entries that adds one thing to the platform
 * LruCache: a debug log when an entry is dropped and nothing replaces it.
 */
package com.renvozo.fastdns.cache;

import android.util.LruCache;

import com.renvozo.fastdns.record.AddressCacheEntry;
import com.renvozo.fastdns.record.AddressCacheKey;
import com.renvozo.fastdns.log.FastdnsLog;

public class AddressLruCache extends LruCache<AddressCacheKey, AddressCacheEntry> {
    public AddressLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, AddressCacheKey key, AddressCacheEntry oldValue, AddressCacheEntry newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // LruCache passes a non-null newValue when put replaces an entry, so only evictions and
        // removals reach the log.
        if (newValue == null && oldValue != null) {
            FastdnsLog.debug(" hostname: %s address cache have been removed to free space!", String.valueOf(key));
        }
    }
}

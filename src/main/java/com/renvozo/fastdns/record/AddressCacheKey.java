/*
 * Value key for the address cache built from a hostname and a network id. equals and hashCode both
 * use the two fields, so the same host on two networks gives two entries.
 */
package com.renvozo.fastdns.record;

/**
 * 缓存的键：主机名加网络类型
 */
public class AddressCacheKey {
    public final String hostname;
    public final int netType;

    public AddressCacheKey(String hostname, int netType) {
        this.hostname = hostname;
        this.netType = netType;
    }

    @Override
    public boolean equals(Object o) {
        // The hostname must be non-null, since both equals and hashCode call methods on it.
        return o instanceof AddressCacheKey && ((AddressCacheKey) o).netType == netType
                && ((AddressCacheKey) o).hostname.equals(hostname);
    }

    @Override
    public int hashCode() {
        return hostname.hashCode() * 31 + netType;
    }

    @Override
    public String toString() {
        return hostname + "/" + netType;
    }
}

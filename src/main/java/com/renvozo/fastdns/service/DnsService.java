/*
 * Base for one resolution service: subclasses implement the chain-aware lookup, while the
 * one-argument lookup wraps this service alone in a fresh chain with a default configuration and
 * profile, starting at index 0 for the current network type.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;

import java.util.Collections;

/**
 * 服务链中的一个解析服务。index 是下一个服务的位置，未查到时由服务自己调用 chain 继续。
 */
public abstract class DnsService implements Fastdns.DnsService {

    public void initService(FastdnsConfig config) {
    }

    public abstract Fastdns.Answer lookup(String hostname, int netId, int index, ServiceChain chain, DnsProfile profile);

    public String serviceName() {
        // Anonymous subclasses get an empty name here, since getSimpleName returns "" for them.
        return getClass().getSimpleName();
    }

    /**
     * 只用本服务查询
     */
    @Override
    public Fastdns.Answer lookup(String hostname) {
        ServiceChain chain = new ServiceChain(Collections.singletonList(this), new FastdnsConfig());
        return chain.lookup(hostname, NetworkType.currentType(), 0, new DnsProfile());
    }
}

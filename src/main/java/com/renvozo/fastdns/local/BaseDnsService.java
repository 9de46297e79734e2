/*
 * Abstract DNS service that adds bad-address feedback and a switch for serving stale cache entries
 * to DnsService.
 */
package com.renvozo.fastdns.local;

import com.renvozo.fastdns.service.DnsService;

/**
 * 位于服务链头部、管理地址缓存的服务
 */
public abstract class BaseDnsService extends DnsService {

    /**
     * 反馈一个连不通的 IP，含它的缓存作废
     */
    public abstract void fbBadInetAddress(String ip);

    public abstract void startSmartLiving();

    public abstract void stopSmartLiving();
}

/*
 * Reports whether native injection can be used, going by whether DnsServers has native lookup
 * enabled.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.service.resolver.DnsServers;

/**
 * native 注入需要已载入的 dns 库
 */
class HookSupport {
    static boolean isAvailable() {
        return DnsServers.isNativeLookupEnabled();
    }
}

/*
 * Keeps a lazily built, process-wide list of the current network's DNS servers, leaving out every
 * ip marked unavailable. Marking a server drops the list, so the next get reloads without it. List
 * access is synchronized on the class, while the native lookup flag is a separate volatile switch.
 */
package com.renvozo.fastdns.service.resolver;

import android.content.Context;

import com.renvozo.fastdns.utils.DnsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前网络的 DNS 服务器列表，去掉已标记为不可用的服务器。
 */
public class DnsServers {
    /**
     * An ip stays excluded for the life of the process, across reloads.
     */
    private static final Set<String> unavailable = new HashSet<>();
    /**
     * Null means not loaded. An empty array counts as loaded, so get does not retry an unreadable
     * server list until markUnavailable or reload runs.
     */
    private static DnsServer[] servers;
    private static volatile boolean nativeLookupEnabled;

    public static class DnsServer {
        public final String ip;

        DnsServer(String ip) {
            this.ip = ip;
        }

        @Override
        public String toString() {
            return ip;
        }
    }

    public static synchronized DnsServer[] get(Context context) {
        return servers == null ? reload(context) : servers;
    }

    public static synchronized DnsServer[] reload(Context context) {
        String[] ips = DnsUtils.getDnsServers(context);
        List<DnsServer> list = new ArrayList<>();
        if (ips != null) {
            for (String ip : ips) {
                if (!unavailable.contains(ip)) {
                    list.add(new DnsServer(ip));
                }
            }
        }
        servers = list.toArray(new DnsServer[0]);
        return servers;
    }

    public static synchronized void markUnavailable(DnsServer server) {
        unavailable.add(server.ip);
        servers = null;
    }

    /**
     * 本机 native 库载入后才能用系统解析兜底
     */
    public static boolean isNativeLookupEnabled() {
        return nativeLookupEnabled;
    }

    public static void setNativeLookupEnabled(boolean enabled) {
        nativeLookupEnabled = enabled;
    }
}

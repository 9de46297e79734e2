/*
 * Reads the DNS servers of the active network from its link properties as address strings, and
 * formats a server list with a source label in front.
 */
package com.renvozo.fastdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.List;

public class DnsUtils {

    /**
     * 当前网络的 DNS 服务器地址；读不到时返回 null
     */
    public static String[] getDnsServers(Context context) {
        // Catching Throwable makes any failure return null, including a null context or an error
        // such as a method absent on older platform versions.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            if (properties == null) {
                return null;
            }
            List<InetAddress> servers = properties.getDnsServers();
            // A network with no DNS servers gives an empty array, not null.
            String[] ips = new String[servers.size()];
            for (int i = 0; i < ips.length; i++) {
                ips[i] = servers.get(i).getHostAddress();
            }
            return ips;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 例如 ("local", [8.8.8.8, 1.1.1.1]) 得到 "local:8.8.8.8,1.1.1.1"
     */
    public static String toDnsServers(String[] servers, String source) {
        return source + ":" + TextUtils.join(",", servers);
    }
}

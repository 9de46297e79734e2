/*
 * Static helpers: a native test of whether a host is a numeric IP literal, and a reader of the JVM
 * HTTP proxy system properties.
 */
package com.renvozo.fastdns;

import android.text.TextUtils;

import java.net.InetSocketAddress;

public class FastdnsUtils {

    public static boolean isNumericHost(String host) {
        boolean isIpv6 = host.indexOf(':') != -1;
        // Brackets are stripped only when the host contains a colon, so "[::1]" becomes "::1" with
        // isIpv6 true.
        if (host.startsWith("[") && host.endsWith("]") && isIpv6) {
            host = host.substring(1, host.length() - 1);
        }
        return nativeIsNumberic(host, isIpv6);
    }

    private static native boolean nativeIsNumberic(String host, boolean isIpv6);

    public static InetSocketAddress getProxyAddress() {
        String proxyHost = System.getProperty("http.proxyHost", "");
        String proxyPort = System.getProperty("http.proxyPort", "");
        InetSocketAddress proxyAddr = null;
        // Both properties must be set; a non-numeric port or one outside 0–65535 throws, which is
        // caught, and null is returned.
        if (!TextUtils.isEmpty(proxyPort) && !TextUtils.isEmpty(proxyHost)) {
            try {
                int port = Integer.valueOf(proxyPort);
                proxyAddr = new InetSocketAddress(proxyHost, port);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return proxyAddr;
    }
}

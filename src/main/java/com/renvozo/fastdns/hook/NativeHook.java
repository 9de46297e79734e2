/*
 * Turns on the DNS interception layers the config asks for, and records what was enabled in a
 * FastdnsStatus that isRunning and getStatus read. Each start builds a fresh status, so libraries
 * added by earlier injectLibrary calls are not carried over. stop reverts only the InetAddress
 * interception and clears the status.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;

import java.util.Collections;

/**
 * 按配置开启 Java（InetAddress 缓存）、native 库和 loadLibrary 三处的解析接管。
 */
public class NativeHook {
    private final InetAddressInjector inetAddressInjector = new InetAddressInjector();
    private final NativeDnsInjector nativeDnsInjector = new NativeDnsInjector();
    private final RuntimeInjector runtimeInjector = new RuntimeInjector();
    /**
     * volatile, so the unsynchronized readers see the latest status.
     */
    private volatile Fastdns.FastdnsStatus status;

    public synchronized Fastdns.FastdnsStatus start(Fastdns fastdns, FastdnsConfig config) {
        Fastdns.FastdnsStatus started = new Fastdns.FastdnsStatus();
        if (config.javaEnable) {
            started.isJavaDnsEnable = inetAddressInjector.enableInterception(fastdns);
        }
        if (config.nativeEnable) {
            Collections.addAll(started.enabledLibraries, nativeDnsInjector.injectAndListLibraries(
                    fastdns, config.extraLibraries.toArray(new String[0])));
            // The loadLibrary hook is only considered when native interception is on.
            if (config.enableLoadLibraryListener) {
                runtimeInjector.hookLoadLibrary(fastdns);
            }
        }
        // Published only after every step, so isRunning does not turn true partway through start.
        status = started;
        return started;
    }

    public synchronized void stop() {
        inetAddressInjector.disableInterception();
        status = null;
    }

    public boolean isRunning() {
        return status != null;
    }

    public Fastdns.FastdnsStatus getStatus() {
        return status;
    }

    public boolean injectLibrary(Fastdns fastdns, String libraryPath) {
        boolean injected = nativeDnsInjector.injectLibrary(fastdns, libraryPath);
        // The library is recorded only when injection succeeds and a status exists.
        if (injected && status != null) {
            status.enabledLibraries.add(libraryPath);
        }
        return injected;
    }

    public boolean hookWebView(Fastdns fastdns) {
        boolean hooked = injectLibrary(fastdns, "libwebviewchromium.so");
        // The flag follows the latest attempt, so a failed injection sets it back to false.
        if (status != null) {
            status.isWebViewDnsEnable = hooked;
        }
        return hooked;
    }
}

/*
 * Implements Fastdns and okhttp's Dns on top of a native library loaded once per process.
 * Construction loads the library, sets log levels, builds a shared LRU cache, puts a local DNS
 * service at the head of the configured services and registers a profile for it. Every lookup
 * variant ends in getAnswerByHost, which hands the hostname and a per-host DnsProfile to
 * DnsResolver and turns every failure into an error Answer. startWork and stopWork, both
 * synchronized, switch the native hook and the local service's smart-living mode on and off. The
 * stopped flag makes lookups fail at once after stopWork.
 */
package com.renvozo.fastdns;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.fastdns.cache.AddressLruCache;
import com.renvozo.fastdns.executor.TaskExecutor;
import com.renvozo.fastdns.hook.NativeHook;
import com.renvozo.fastdns.local.BaseDnsService;
import com.renvozo.fastdns.local.LocalDnsService;
import com.renvozo.fastdns.log.FastdnsLog;
import com.renvozo.fastdns.record.AddressCacheEntry;
import com.renvozo.fastdns.record.AddressCacheKey;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.DnsResolver;
import com.renvozo.fastdns.service.DnsService;
import com.renvozo.fastdns.service.NetworkType;
import com.renvozo.fastdns.service.resolver.DnsServers;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

class FastdnsImpl implements Fastdns, Dns {
    private final NativeHook nativeHook = new NativeHook();
    private FastdnsConfig config = new FastdnsConfig();
    private volatile DnsResolver dnsResolver;
    private volatile boolean stopped = false;
    private BaseDnsService localDnsService;
    /**
     * Static, so after one successful load later instances skip loading; every native call below
     * is guarded by it.
     */
    private static volatile boolean libraryLoaded;
    private final AddressLruCache lruCache;

    public FastdnsImpl(Context context, FastdnsConfig config) {
        // If loading fails the error is only logged and construction goes on without native
        // support.
        if (!libraryLoaded) {
            try {
                ReLinker.loadLibrary(context, "dns");
                libraryLoaded = true;
                DnsServers.setNativeLookupEnabled(true);
            } catch (Throwable throwable) {
                FastdnsLog.error("LoadLibrary error.", throwable);
            }
        }
        AppContext.init(context);
        // Debug logging takes precedence; INFO leaves the native priority untouched, and with both
        // off the log level becomes ASSERT.
        if (config.debugLoggingEnable) {
            FastdnsLog.setLogLevel(Log.DEBUG);
            if (libraryLoaded) {
                nativeSettingNativeLogPriority(Log.DEBUG);
            }
        } else {
            if (config.loggingEnable) {
                FastdnsLog.setLogLevel(Log.INFO);
            } else {
                FastdnsLog.setLogLevel(Log.ASSERT);
                if (libraryLoaded) {
                    nativeSettingNativeLogPriority(Log.ASSERT);
                }
            }
        }
        // The caller's config object is kept, so the addFirst below changes its dnsServices list,
        // and each construction with the same config adds another local service.
        this.config = config;
        lruCache = new AddressLruCache(config.maxLruCacheSize);
        localDnsService = new LocalDnsService(lruCache, this.config, this);
        // addFirst puts the local service ahead of anything already listed, such as the
        // LocalService from defaultConfig.
        this.config.dnsServices.addFirst((DnsService) localDnsService);
        dnsResolver = new DnsResolver(lruCache, this.config);

        ProfileRegistry.ProfileBuilder profileBuilder = new ProfileRegistry.ProfileBuilder(localDnsService);
        profileBuilder.setProfile(new DnsProfile(this.config));
        ProfileRegistry.register(profileBuilder);
        // Runs after every field is assigned, so this object reaches native code fully built.
        if (libraryLoaded) {
            nativeInitFastdns(this);
        }
    }

    @Override
    public void preInitHosts(String[] hosts) {
        if (hosts == null || hosts.length == 0) {
            return;
        }

        // The hosts are resolved one after another on a single task, and the answers are
        // discarded.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    getAnswerByHost(host);
                }
            }
        });
    }

    @Override
    public boolean isHostCached(String hostname) {
        int netType = NetworkType.currentType();
        // The key pairs the hostname with the current network type, so the check applies to the
        // present network only.
        AddressCacheKey cacheKey = new AddressCacheKey(hostname, netType);
        AddressCacheEntry cacheEntry = lruCache.get(cacheKey);
        return cacheEntry != null;
    }

    @Override
    public String[] getAddressByHost(String hostname) {
        Address[] addresses = getAllByHost(hostname);
        String[] ips = new String[0];
        if (addresses != null && addresses.length > 0) {
            ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].ip;
            }
        }
        return ips;
    }

    @Override
    public Address[] getAllByHost(String hostname) {
        Answer answer = getAnswerByHost(hostname);
        return answer == null ? new Address[0] : answer.addresses;
    }

    @Override
    public void fbBadInetAddress(String ip) {
        localDnsService.fbBadInetAddress(ip);
    }

    @Override
    public boolean injectLibrary(String libraryPath) {
        if (!config.nativeEnable) {
            return false;
        }
        return nativeHook.injectLibrary(this, libraryPath);
    }

    @Override
    public boolean onWebViewLoaded() {
        // Both the native and the WebView switches must be on.
        if (!config.nativeEnable || !config.webviewEnable) {
            return false;
        }
        return nativeHook.hookWebView(this);
    }

    @Override
    public boolean isFastdnsWorking() {
        // Requires both that stopWork has not been called since the last start and that the native
        // hook is running.
        return !stopped && nativeHook.isRunning();
    }

    @Override
    public void setOnlyLocalDns(boolean enable) {
        config.onlyLocalService = enable;
        // Mutates the shared config, then rebuilds the profile and passes it to the profile
        // factory that getAnswerByHost draws from.
        ProfileRegistry.DnsProfileFactory.update(new DnsProfile(config));
    }

    @Override
    public synchronized FastdnsStatus startWork() {
        // Only logs when a system HTTP proxy is set; startup continues regardless.
        if (FastdnsUtils.getProxyAddress() != null) {
            FastdnsLog.info("\u6ce8\u610f: \u5f53\u524d\u7f51\u7edc\u914d\u7f6e\u6709 HTTP \u4ee3\u7406\uff0cFastdns \u529f\u80fd\u5c06\u4e0d\u8d77\u4f5c\u7528!!!");
        }
        // Cleared first, so Java lookups resume even when the library is not loaded.
        stopped = false;
        FastdnsStatus status = null;
        if (libraryLoaded) {
            // If the hook is already running, its current status is returned instead of restarting
            // it.
            if (isFastdnsWorking()) {
                status = nativeHook.getStatus();
            } else {
                localDnsService.startSmartLiving();
                status = nativeHook.start(this, config);
            }
        }
        // Without the library, callers get an empty status with every flag false.
        if (status == null) {
            status = new FastdnsStatus();
        }
        return status;
    }

    @Override
    public void destroy() {
        // stopWork is called only while running. The executor is torn down in every case, the
        // native side whenever the library is loaded.
        if (isFastdnsWorking()) {
            stopWork();
        }
        TaskExecutor.shutdown();
        if (libraryLoaded) {
            nativeCloseFastdns();
        }
    }

    @Override
    public FastdnsStatus getCurrentStatus() {
        return nativeHook.getStatus();
    }

    @Override
    public Answer getCachedAnswerByHost(String hostname) {
        DnsProfile profile = ProfileRegistry.DnsProfileFactory.create(hostname);
        profile.onlyCache = true;

        return getAnswerByHost(hostname, profile);
    }

    @Override
    public Answer getAnswerByHost(String hostname) {
        DnsProfile profile = ProfileRegistry.DnsProfileFactory.create(hostname);
        return getAnswerByHost(hostname, profile);
    }

    @Override
    public synchronized void stopWork() {
        // Set even when the hook is not running, so lookups fail from now on until startWork.
        stopped = true;
        if (nativeHook.isRunning()) {
            localDnsService.stopSmartLiving();
            nativeHook.stop();
        }
    }

    @Override
    public Answer getAnswerByHost(String hostname, DnsProfile profile) {
        try {
            // The stopped check comes first: getAnswerByHost("") after stopWork returns "Fastdns
            // stop now!", not the hostname error.
            if (stopped) {
                return Answer.createError("Fastdns stop now!", "null");
            }
            if (TextUtils.isEmpty(hostname)) {
                return Answer.createError("hostname == null!", "null");
            }
            final Answer answer = dnsResolver == null ? Answer.createError("FastdnsService is null!!", "fastdns") : dnsResolver.resolve(hostname, profile);
            return answer;
        } catch (Throwable throwable) {
            FastdnsLog.exception(throwable, "Find error!");
            return Answer.createError("Unexpected error!!!", "null");
        }
    }

    /**
     * okhttp 的 Dns（HttpConfig.setDns）：主机名经 Fastdns 解析，IP 字面量原样使用。
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (libraryLoaded && FastdnsUtils.isNumericHost(hostname)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        List<InetAddress> addresses = new ArrayList<>();
        for (String ip : getAddressByHost(hostname)) {
            // The strings are IP literals, which getByName parses without a network query.
            addresses.add(InetAddress.getByName(ip));
        }
        // An empty result becomes UnknownHostException, because okhttp's Dns contract reports
        // failure by throwing rather than by returning an empty list.
        if (addresses.isEmpty()) {
            throw new UnknownHostException(hostname);
        }
        return addresses;
    }

    private native void nativeSettingNativeLogPriority(int priority);

    private native void nativeInitFastdns(Fastdns fastdns);

    private native void nativeCloseFastdns();
}

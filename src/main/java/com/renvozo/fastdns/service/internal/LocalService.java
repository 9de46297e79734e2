/*
 * Resolves hostnames with the device's DNS servers, trying each in turn. It uses a native lookup
 * only when no server list is available. It also decides when to hand the hostname to later
 * services in the chain. Without localTimeoutEnable the query runs on the caller's thread. With
 * it, the query runs on a shared pool and the caller waits up to maxDnsTimeoutMillis. An empty or
 * failed result moves on to the next service unless this is the last one or onlyLocalService is
 * set.
 */
package com.renvozo.fastdns.service.internal;

import android.content.Context;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.renvozo.fastdns.AppContext;
import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.executor.TaskExecutor;
import com.renvozo.fastdns.log.FastdnsLog;
import com.renvozo.fastdns.utils.CollectionUtils;
import com.renvozo.fastdns.utils.DnsUtils;
import com.renvozo.fastdns.utils.StopWatch;
import com.renvozo.fastdns.utils.ThrowableUtils;
import com.renvozo.fastdns.service.DnsProfile;
import com.renvozo.fastdns.service.DnsService;
import com.renvozo.fastdns.service.ServiceChain;
import com.renvozo.fastdns.service.resolver.DnsQuerier;
import com.renvozo.fastdns.service.resolver.DnsServers;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalService extends DnsService {

    /**
     * Static and shared by all instances. The sized constructor replaces it each time it runs,
     * while initService creates it only if none exists yet.
     */
    private static ThreadPoolExecutor executor;

    private final DnsQuerier dnsQuerier = new DnsQuerier();

    /**
     * Starts at 0, so a first lookup with netId 0 uses DnsServers.get instead of reloading.
     */
    private static int lastNetId;

    public LocalService() {
    }

    public LocalService(int localDnsMaxThreadPoolSize) {
        executor = TaskExecutor.newThreadPool(2, localDnsMaxThreadPoolSize);
    }

    public static String getServiceName() {
        return "localService";
    }

    @Override
    public void initService(FastdnsConfig config) {
        if (executor == null) {
            executor = TaskExecutor.newThreadPool(2, config.localDnsMaxThreadPoolSize);
        }
    }

    @Override
    public Fastdns.Answer lookup(final String hostname, final int netId, int index, ServiceChain chain, final DnsProfile profile) {
        // index - 1 is this service's own position, because the chain passes the following one.
        // When it isn't last, the chain continues from index and this service does no query at
        // all.
        if (profile.skipLocalIfAllowed && !chain.isLastedService(index - 1)) {
            return chain.lookup(hostname, netId, index, profile);
        }
        if (profile.localTimeoutEnable) {
            return lookupWithTimeout(hostname, netId, index, chain, profile);
        } else {
            return fallbackLookup(hostname, netId, index, chain, profile);
        }
    }

    private Fastdns.Answer lookupWithTimeout(final String hostname, final int netId, int index, ServiceChain chain, final DnsProfile profile) {
        boolean threadPoolRejected = false;
        Fastdns.Answer ret = null;
        try {
            ret = lookupWithExecutor(hostname, netId, profile);
        } catch (Throwable e) {
            // Thrown by submit when the pool has no free thread or queue space, so the query never
            // started.
            if (e instanceof RejectedExecutionException) {
                FastdnsLog.error("There is no free space in threadPool for hosntame: %s", hostname);
                threadPoolRejected = true;
            } else {
                FastdnsLog.error("We do local dns lookup failed! Maybe is timeout. hostname: %s, error: %s", hostname, String.valueOf(ThrowableUtils.unwrap(e)));
            }
        }
        // A null or empty answer tries later services first. Otherwise it falls back to the
        // caller's thread only when submission was rejected, since a timed-out query has already
        // used the full wait.
        if ((ret == null || CollectionUtils.isEmpty(ret.addresses))) {
            if (shouldTryNextService(chain, index, profile)) {
                FastdnsLog.debug("Do local lookup with timeout failed!! We go next chain. hostname [%s]", hostname);
                return nextService(hostname, netId, index, chain, profile);
            }
            if (threadPoolRejected) {
                FastdnsLog.debug("Do local lookup with timeout failed!! And there is no other service or onlyLocalService=true,we do localDns！");
                return fallbackLookup(hostname, netId, index, chain, profile);
            }
        }
        // A non-null but empty answer is returned unchanged.
        return ret == null ? Fastdns.Answer.createError("Do lookup local timeout failed, and maybe we have not other service to do.", getServiceName()) : ret;
    }

    private boolean shouldTryNextService(ServiceChain chain, int index, DnsProfile profile) {
        // With three services and this one at position 1, it is not last, so it continues unless
        // onlyLocalService is set.
        return !chain.isLastedService(index - 1) && !profile.onlyLocalService;
    }

    /**
     * Runs localDnsLookup on the shared pool and blocks for at most maxDnsTimeoutMillis.
     * Rejection, timeout, interruption and ExecutionException all propagate to lookupWithTimeout.
     */
    protected Fastdns.Answer lookupWithExecutor(final String hostname, final int netId, final DnsProfile profile) throws InterruptedException, ExecutionException, TimeoutException {
        Future<Fastdns.Answer> future = null;
        try {
            Callable<Fastdns.Answer> callable = new Callable<Fastdns.Answer>() {
                @Override
                public Fastdns.Answer call() throws Exception {
                    return localLookup();
                }

                private Fastdns.Answer localLookup() {
                    return localDnsLookup(hostname, netId, profile);
                }
            };
            future = executor.submit(callable);
            return future.get(profile.maxDnsTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Throwable raw = ThrowableUtils.unwrap(e);
            if (raw instanceof TimeoutException) {
                // future is non-null here, because only future.get throws TimeoutException.
                // cancel(true) requests interruption of the worker so it stops holding a pool
                // thread.
                future.cancel(true);
                throw e;
            } else {
                throw e;
            }
        }
    }

    /**
     * Runs the query on the caller's thread. An answer with no addresses continues down the chain
     * through nextService.
     */
    private Fastdns.Answer fallbackLookup(String hostname, int netId, int index, ServiceChain chain, DnsProfile profile) {
        Fastdns.Answer localResult = localDnsLookup(hostname, netId, profile);
        if (CollectionUtils.isEmpty(localResult.addresses)) {
            return nextService(hostname, netId, index, chain, profile);
        } else {
            return localResult;
        }
    }

    /**
     * With onlyLocalService the chain is not continued and an error answer is returned instead.
     */
    private Fastdns.Answer nextService(String hostname, int netId, int index, ServiceChain chain, DnsProfile profile) {
        if (!profile.onlyLocalService) {
            return chain.lookup(hostname, netId, index, profile);
        } else {
            return Fastdns.Answer.createError("Lookup by local dns failed and you set onlyLocalService!", getServiceName());
        }
    }

    /**
     * Builds the answer with timing, and with the system DNS servers when withDnsServers is set.
     * When no addresses are found it returns an error answer.
     */
    private Fastdns.Answer localDnsLookup(String hostname, int netId, DnsProfile profile) {
        final StopWatch stopWatch = StopWatch.start();
        Fastdns.Address[] address = queryDnsServers(hostname, netId, profile);
        // queryDnsServers returns null only when no server list was found, and otherwise an array
        // that may be empty. So the native lookup runs only when there are no servers.
        if (address == null && DnsServers.isNativeLookupEnabled()) {
            address = lookupNative(hostname);
        }
        if (!CollectionUtils.isEmpty(address)) {
            Fastdns.Answer answer = new Fastdns.Answer();
            answer.addresses = address;
            answer.closedService = getServiceName();
            // The measured time covers the server queries and any native lookup.
            answer.consumeTimeMillis = stopWatch.stop();
            answer.originConsumeTimeMillis = answer.consumeTimeMillis;

            if (profile.withDnsServers) {
                String[] systemDns = DnsUtils.getDnsServers(AppContext.getContext());
                if (systemDns == null) {
                    systemDns = new String[0];
                }
                answer.dnsServers = DnsUtils.toDnsServers(systemDns, "local");
            }

            return answer;
        }
        return Fastdns.Answer.createError(String.format("We can not find hostname[%s] record by local dns !!!", hostname), getServiceName());
    }

    /**
     * Queries the servers in list order and stops at the first non-empty answer. Returns null when
     * there are no servers, and an empty array when every server failed or returned nothing.
     */
    private Fastdns.Address[] queryDnsServers(String hostname, int netId, DnsProfile profile) {
        Fastdns.Address[] address = null;
        DnsServers.DnsServer[] serverIps = getDnsServers(netId);
        if (CollectionUtils.isEmpty(serverIps)) {
            FastdnsLog.debug("We can not find dns servers!!! hostname: %s", hostname);
            return null;
        }
        for (DnsServers.DnsServer dnsServerIp : serverIps) {
            if (dnsServerIp != null && !TextUtils.isEmpty(dnsServerIp.ip)) {
                try {
                    FastdnsLog.debug("Start try dns querying... hostname:%s, dns:%s", hostname, dnsServerIp);
                    address = dnsQuerier.query(hostname, dnsServerIp.ip, profile.localDnsQueryTimeoutMillis);
                } catch (Throwable e) {
                    Throwable raw = ThrowableUtils.unwrap(e);
                    FastdnsLog.debug("Hostname: %s, Dns server query error! \n %s", hostname, String.valueOf(raw));
                    // Only ErrnoException marks a server unavailable. Other errors, such as a
                    // query timeout, leave it in the list for later lookups.
                    if (raw instanceof ErrnoException) {
                        DnsServers.markUnavailable(dnsServerIp);
                    }
                }
                if (!CollectionUtils.isEmpty(address)) {
                    break;
                }
            }
        }
        FastdnsLog.debug("Dns query answers: %s, Hostname: %s", Arrays.toString(address), hostname);
        return address == null ? new Fastdns.Address[0] : address;
    }

    /**
     * A network id different from the last one seen reloads the server list from the context; the
     * same id reuses DnsServers.get. Without a context there are no servers.
     */
    private DnsServers.DnsServer[] getDnsServers(int netId) {
        Context context = AppContext.getContext();
        if (context == null) {
            return new DnsServers.DnsServer[0];
        }
        DnsServers.DnsServer[] serverIps;
        //only fetch if netId different from before
        if (netId != lastNetId) {
            lastNetId = netId;
            serverIps = DnsServers.reload(context);
        } else {
            serverIps = DnsServers.get(context);
        }
        return serverIps;
    }

    /**
     * Each non-empty string from native code becomes an Address tagged with this service's name.
     * Empty strings are dropped, and a null or empty result gives an empty array.
     */
    private Fastdns.Address[] lookupNative(String hostname) {
        String[] ips = nativeLookupHostname(hostname);
        Fastdns.Address[] addresses = null;
        if (!CollectionUtils.isEmpty(ips)) {
            LinkedList<Fastdns.Address> addressList = new LinkedList<Fastdns.Address>();
            for (String ip : ips) {
                if (!TextUtils.isEmpty(ip))
                    addressList.add(new Fastdns.Address(ip, getServiceName(), 30, hostname, ""));
            }
            addresses = addressList.toArray(new Fastdns.Address[addressList.size()]);
        }
        FastdnsLog.debug("Native query answer: %s, hostname:%s", Arrays.toString(addresses), hostname);
        return addresses == null ? new Fastdns.Address[0] : addresses;
    }

    private native String[] nativeLookupHostname(String hostname);

}

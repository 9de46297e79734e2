/*
 * Runs a lookup through an ordered list of DNS services. Each service receives the chain and the
 * position after its own, so it can continue the lookup by calling lookup again. lookup calls only
 * the first non-null, non-skipped service at or after the given index, and that service decides
 * whether later ones run. Every service is initialized with the config during construction.
 */
package com.renvozo.fastdns.service;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.FastdnsConfig;
import com.renvozo.fastdns.log.FastdnsLog;
import com.renvozo.fastdns.utils.CollectionUtils;
import com.renvozo.fastdns.utils.StopWatch;

import java.util.LinkedList;
import java.util.List;

public class ServiceChain {
    /**
     * When true, each service call is timed and logged.
     */
    private final boolean timingEnabled = false;
    /**
     * 服务调用链
     */
    private List<DnsService> services;

    public ServiceChain(List<DnsService> services, FastdnsConfig config) {
        // A null list becomes empty, so lookup then returns the empty result straight away.
        this.services = services == null ? new LinkedList<DnsService>() : services;
        initServices(config);
    }

    public Fastdns.Answer lookup(String hostname, int netId, int index, DnsProfile profile) {
        // i is advanced before the call so the service receives the next position. For example,
        // with index 0 the service at 0 gets 1 and can continue from the service at 1.
        for (int i = index; i < services.size(); ) {
            DnsService service = services.get(i++);
            if (service == null) continue;
            if (!CollectionUtils.isEmpty(profile.skipServices)) {
                String serviceName = service.getClass().getName();
                if (profile.skipServices.contains(serviceName)) {
                    continue;
                }
            }
            StopWatch watch = null;
            if (timingEnabled) {
                watch = StopWatch.start();
            }
            Fastdns.Answer ret = service.lookup(hostname, netId, i, this, profile);
            if (watch != null) {
                watch.stop();
                long costTime = watch.getCostMillis();
                FastdnsLog.debug("service name: {0} , time cost: {1}, hostname: {2}", service.serviceName(), costTime, hostname);
            }
            // The first eligible service's answer is returned even if empty; retrying further down
            // is up to that service.
            return ret;
        }
        return emptyResult("Couldn't find valid ip source.");
    }

    private Fastdns.Answer emptyResult(String msg) {
        Fastdns.Answer answer = new Fastdns.Answer(msg, "serviceChain", 0, new Fastdns.Address[0]);
        return answer;
    }

    private void initServices(FastdnsConfig config) {
        for (DnsService service : services) {
            service.initService(config);
        }
    }

    /**
     * True when index is at or past the final position. With three services, 2 and above count as
     * last. With an empty list every index from -1 up does.
     */
    public boolean isLastedService(int index) {
        int numItems = CollectionUtils.size(services); // be zero-based

        return index >= numItems - 1;
    }
}

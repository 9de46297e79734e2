/*
 * Defines the public contract of a DNS layer that resolves hostnames into Answer objects carrying
 * addresses, timings and the name of the service that answered. The convenience lookups reduce an
 * Answer to Address arrays or bare IP strings. Lifecycle calls start, stop and tear down the work
 * and report a FastdnsStatus. Address, Answer and FastdnsStatus are plain mutable value holders,
 * and DnsService is the single-method lookup plug-in that FastdnsConfig collects.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.service.DnsProfile;

import java.util.Arrays;
import java.util.HashSet;

public interface Fastdns {

    /**
     * Resolves the given hosts ahead of use; FastdnsImpl ignores null or empty input and runs the
     * lookups on a background task.
     */
    void preInitHosts(String[] hosts);

    String[] getAddressByHost(String hostname);

    Address[] getAllByHost(String hostname);

    /**
     * Kept only for compatibility; FastdnsImpl passes the value straight to its local DNS service.
     */
    @Deprecated
    void fbBadInetAddress(String host);

    Answer getAnswerByHost(String hostname);

    Answer getAnswerByHost(String hostname, DnsProfile profile);

    /**
     * FastdnsImpl answers this from a profile with onlyCache set, so no fresh resolution is
     * requested.
     */
    Answer getCachedAnswerByHost(String hostname);

    boolean isHostCached(String hostname);

    FastdnsStatus startWork();

    void stopWork();

    void destroy();

    FastdnsStatus getCurrentStatus();

    /**
     * FastdnsImpl returns false without trying when native hooking is disabled in the config.
     */
    boolean injectLibrary(String libraryPath);

    boolean onWebViewLoaded();

    void setOnlyLocalDns(boolean enable);

    boolean isFastdnsWorking();

    /**
     * The field defaults are overwritten by the constructor with whatever is passed, null
     * included.
     */
    class Address {
        public String ip = "";
        public String source = "";
        public int ttl = 0;
        public String hostname = "";
        public String cname = "";

        public Address(String ip, String source, int ttl, String hostname, String cname) {
            this.ip = ip;
            this.source = source;
            this.ttl = ttl;
            this.hostname = hostname;
            this.cname = cname;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "ip='" + ip + '\'' +
                    ", source='" + source + '\'' +
                    ", ttl=" + ttl +
                    ", hostname='" + hostname + '\'' +
                    ", cname='" + cname + '\'' +
                    '}';
        }
    }

    /**
     * createAnswer leaves error empty, while createError carries the message with no addresses and
     * zero time.
     */
    class Answer {
        public String error = "";
        /**
         * DNS花费的时间
         */
        public long consumeTimeMillis = 0;
        /**
         * FastDNS花费的时间，包括并发的DNS服务
         */
        public long totalConsumeTimeMillis = 0;

        /**
         * 当使用并发服务时，对应源服务花费的时间
         */
        public long originConsumeTimeMillis = 0;
        /**
         * 返回该IP的DNS服务名称
         */
        public String closedService = "";
        /**
         * Starts as an empty array, but the four-argument constructor replaces it with whatever is
         * passed.
         */
        public Address[] addresses = new Address[0];

        public String dnsServers = "";

        public Answer() {

        }

        /**
         * totalConsumeTimeMillis, originConsumeTimeMillis and dnsServers keep their defaults here
         * and must be set afterwards if needed.
         */
        public Answer(String error, String closedService, long consumeTimeMillis, Address[] addresses) {
            this.error = error;
            this.closedService = closedService;
            this.consumeTimeMillis = consumeTimeMillis;
            this.addresses = addresses;
        }

        public static Answer createAnswer(String closedService, long consumeTimeMillis, Address[] addresses) {
            return new Answer("", closedService, consumeTimeMillis, addresses);
        }

        public static Answer createError(String error, String closedService) {
            return new Answer(error, closedService, 0, new Address[0]);
        }

        @Override
        public String toString() {
            return "Answer{" +
                    "error='" + error + '\'' +
                    ", consumeTimeMillis=" + consumeTimeMillis +
                    ", totalConsumeTimeMillis=" + totalConsumeTimeMillis +
                    ", originConsumeTimemillis=" + originConsumeTimeMillis +
                    ", closedService='" + closedService + '\'' +
                    ", addresses=" + Arrays.toString(addresses) +
                    ", dnsServers='" + dnsServers + '\'' +
                    '}';
        }
    }

    /**
     * enabledLibraries is final and is filled in place rather than replaced.
     */
    class FastdnsStatus {
        public boolean isJavaDnsEnable = false;
        public boolean isWebViewDnsEnable = false;
        public final HashSet<String> enabledLibraries = new HashSet<>();

        @Override
        public String toString() {
            return "FastdnsStatus{" +
                    "isJavaDnsEnable=" + isJavaDnsEnable +
                    ", isWebViewDnsEnable=" + isWebViewDnsEnable +
                    ", enabledLibraries=" + enabledLibraries +
                    '}';
        }
    }

    /**
     * Implementations are gathered in FastdnsConfig.dnsServices.
     */
    interface DnsService {
        Answer lookup(String hostname);
    }

}

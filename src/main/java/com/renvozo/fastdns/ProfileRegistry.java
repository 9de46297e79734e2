/*
 * Holds the default DnsProfile that register installs. create builds each new profile from it
 * through the DnsProfile copy constructor.
 */
package com.renvozo.fastdns;

import com.renvozo.fastdns.local.BaseDnsService;
import com.renvozo.fastdns.service.DnsProfile;

/**
 * 登记默认的查询配置，每次查询从它复制出一份独立的 DnsProfile。
 */
class ProfileRegistry {

    static void register(ProfileBuilder builder) {
        DnsProfileFactory.update(builder.profile);
    }

    static class ProfileBuilder {
        private DnsProfile profile;

        ProfileBuilder(BaseDnsService localService) {
            profile = new DnsProfile();
        }

        void setProfile(DnsProfile profile) {
            this.profile = profile;
        }
    }

    static class DnsProfileFactory {
        /**
         * volatile, so a profile installed on one thread is seen by create on other threads.
         */
        private static volatile DnsProfile base = new DnsProfile();

        static void update(DnsProfile profile) {
            base = profile;
        }

        static DnsProfile create(String hostname) {
            // Each call builds a new DnsProfile from whatever base is current.
            return new DnsProfile(base);
        }
    }
}

/*
 * Routes lookups in the platform's internal InetAddress address cache to Fastdns by reflectively
 * swapping that cache's backing map for a LinkedHashMap subclass. enableInterception builds the
 * field path once and installs the interceptor; later calls only clear its bypass flag.
 * disableInterception sets the flag. On each get, the interceptor turns the platform key into a
 * hostname and asks Fastdns for addresses. It converts them to InetAddress objects and wraps them
 * in a platform cache entry built by reflection. Any empty result or failure along that path falls
 * through to the entries stored in the interceptor as an ordinary map.
 */
package com.renvozo.fastdns.hook;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.FastdnsLog;
import com.renvozo.fastdns.utils.Reflector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;

class InetAddressInjector {
    /**
     * Built lazily on the first successful enable and reused afterwards. It ends at the field
     * named map, reached through addressCache and then cache.
     */
    private Reflector.FieldPath cacheMapAccessor = null;
    /**
     * Once assigned it is never cleared, so every later enable takes the bypass branch instead of
     * writing the map field again.
     */
    private volatile DNSCacheInterceptor interceptor;
    private CacheKeyReader keyReader = new CacheKeyReader();


    /**
     * Hook java.net.InetAddress#addressCache
     */
    public boolean enableInterception(Fastdns fastdns) {
        try {
            if (interceptor != null) {
                interceptor.setBypass(false);
                return true;
            } else {
                if (cacheMapAccessor == null) {
                    cacheMapAccessor = buildCacheMapAccessor();
                }
                if (interceptor == null) {
                    interceptor = new DNSCacheInterceptor(fastdns);
                }
                // The field is written only when it doesn't already hold the interceptor. The map
                // it held before is replaced without its entries being copied over.
                Object cacheMap = cacheMapAccessor.get();
                if (cacheMap != interceptor) {
                    cacheMapAccessor.set(interceptor);
                }
                return true;
            }
        } catch (Throwable e) {
            FastdnsLog.error(e);
            return false;
        }
    }

    /**
     * The interceptor stays installed in the platform cache. Setting bypass only makes get use the
     * stored map entries. Returns true even if nothing was ever installed.
     */
    public boolean disableInterception() {
        try {
            if (interceptor != null) {
                interceptor.setBypass(true);
            }
            return true;
        } catch (Throwable e) {
            FastdnsLog.error(e);
            return false;
        }
    }


    /**
     * Class.forName throws ClassNotFoundException when the class is absent; enableInterception
     * catches it and returns false.
     */
    private Reflector.FieldPath buildCacheMapAccessor() throws ClassNotFoundException {
        //Android  N use Inet6AddressImpl$AddressCache
        //Android  L/M use InetAddress$AddressCache

        Class<?> addressImplClass;
        if (Build.VERSION.SDK_INT >= 24) {
            addressImplClass = Class.forName("java.net.Inet6AddressImpl");
        } else {
            addressImplClass = InetAddress.class;
        }

        return Reflector.on(addressImplClass)
                .field("addressCache")
                .resolve()
                .field("cache")
                .resolve()
                .field("map");
    }

    /**
     * Installed in place of the platform cache's map, so the platform's own puts land in this map.
     * Only get is changed.
     */
    private class DNSCacheInterceptor extends LinkedHashMap<Object, Object> {

        private Fastdns fastdns;

        /**
         * Volatile because get runs on whatever threads resolve names, while the flag is toggled
         * from enable and disable.
         */
        private volatile boolean bypass = false;

        public DNSCacheInterceptor(Fastdns fastdns) {
            this.fastdns = fastdns;
        }

        public void setBypass(boolean bypass) {
            this.bypass = bypass;
        }

        @Override
        public Object get(Object key) {
            // Each step below bails out on null or empty, so a partial failure never returns an
            // empty entry; it reaches super.get instead.
            if (!bypass) {
                FastdnsLog.debug("InetAddress get: %s", String.valueOf(key));
                try {
                    DnsCacheKey dnsCacheKey = InetAddressInjector.this.toCacheKey(key);
                    if (dnsCacheKey != null) {
                        Fastdns.Address[] addresses = fastdns.getAllByHost(dnsCacheKey.hostname);
                        if (addresses != null && addresses.length > 0) {
                            InetAddress[] inetAddresses = InetAddressInjector.toInetAddresses(addresses);
                            if (inetAddresses != null && inetAddresses.length > 0) {
                                Object entry = CacheEntryFactory.newCacheEntry(inetAddresses);
                                if (entry != null) {
                                    return entry;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    FastdnsLog.debug(e);
                }
            }
            FastdnsLog.debug("InetAddress go system!!!");
            // Returns whatever the platform stored in this map itself, or null, which the platform
            // cache treats as a miss.
            return super.get(key);
        }
    }

    /**
     * A bare String key is used as the hostname directly. Any other key object has its mHostname
     * and mNetId fields read. A null or empty hostname yields null, so get takes the system path.
     * Only the hostname is used by get.
     */
    private DnsCacheKey toCacheKey(Object key) {
        DnsCacheKey dnsCacheKey = new DnsCacheKey();
        if (key instanceof String) {
            dnsCacheKey.hostname = (String) key;
        } else {
            dnsCacheKey.hostname = keyReader.getHostname(key);
            dnsCacheKey.netId = keyReader.getNetId(key);
        }
        return TextUtils.isEmpty(dnsCacheKey.hostname) ? null : dnsCacheKey;
    }

    /**
     * InetAddress.getByName on an IP literal parses it without a network lookup. An entry that
     * fails is logged and skipped, so the result can be shorter than the input, even empty.
     */
    private static InetAddress[] toInetAddresses(Fastdns.Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        } else {
            LinkedList<InetAddress> inetAddressList = new LinkedList<>();
            for (int i = 0; i < addresses.length; i++) {
                try {
                    InetAddress inetAddress = InetAddress.getByName(addresses[i].ip);
                    inetAddressList.add(inetAddress);
                } catch (Throwable e) {
                    FastdnsLog.error(e);
                }
            }
            return inetAddressList.toArray(new InetAddress[inetAddressList.size()]);
        }
    }

    private static class DnsCacheKey {

        public String hostname;
        public int netId;

        @Override
        public String toString() {
            return "DNSCacheKey{" +
                    "hostname='" + hostname + '\'' +
                    ", netId=" + netId +
                    '}';
        }
    }

    private static class CacheEntryFactory {
        /**
         * Looked up on the first call and kept for all later ones. There is no lock, so concurrent
         * first calls may each perform the lookup.
         */
        private static Constructor entryConstructor;

        private static Object newCacheEntry(InetAddress[] addresses) {
            try {
                if (entryConstructor == null) {
                    Class clazz = Class.forName("java.net.AddressCache$AddressCacheEntry");
                    entryConstructor = clazz.getDeclaredConstructor(Object.class);
                    entryConstructor.setAccessible(true);
                }
                // The array is wrapped in Object[] because InetAddress[] is itself an Object[].
                // Passed bare, newInstance would spread it as the argument list instead of passing
                // it as the single Object parameter.
                return entryConstructor.newInstance(new Object[]{addresses});
            } catch (Throwable e) {
                FastdnsLog.error(e);
                // A null entry makes get fall back to the stored map.
                return null;
            }
        }
    }

    /**
     * Access DNSCacheKey's fields
     *
     */
    private static class CacheKeyReader {

        /**
         * Set after the first attempt even if both lookups failed, so the fields are resolved from
         * the first key seen and never retried. They are then applied to every later key.
         */
        private static volatile boolean initialized;
        private static Field hostnameField;
        private static Field netIdField;

        private Field findField(Object obj, String fieldName) {
            try {
                Field field = obj.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                FastdnsLog.warn(e);
                return null;
            }
        }

        /**
         * Synchronized so two threads racing past the unlocked initialized check in the getters
         * assign the fields only once.
         */
        private synchronized boolean initFields(Object key) {
            if (!initialized) {
                hostnameField = findField(key, "mHostname");//String
                netIdField = findField(key, "mNetId");//int
                initialized = true;
            }
            return hostnameField != null;
        }

        public String getHostname(Object cacheKey) {
            if (!initialized) {
                initFields(cacheKey);
            }
            if (hostnameField != null) {
                try {
                    return (String) hostnameField.get(cacheKey);
                } catch (Throwable e) {
                    FastdnsLog.warn(e);
                }
            }
            // The empty string makes toCacheKey return null for this key.
            return "";
        }

        public int getNetId(Object cacheKey) {
            if (!initialized) {
                initFields(cacheKey);
            }
            if (netIdField != null) {
                try {
                    // The field is declared int, so Field.get boxes it to Integer and the cast
                    // unboxes it.
                    return (int) netIdField.get(cacheKey);
                } catch (Throwable e) {
                    FastdnsLog.warn(e);
                }
            }
            return 0;
        }
    }

}

/*
 * Asks native code to hook the runtime's library loading for the given Fastdns instance. It logs
 * the boolean result and downgrades any error, including a missing native method, to a warning.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.FastdnsLog;

public class RuntimeInjector {
    public void hookLoadLibrary(Fastdns fastdns) {
        try {
            boolean result = nativeHookLoadLibrary(fastdns);
            FastdnsLog.debug("Runtime loadLibrary hook result: %s", String.valueOf(result));
        } catch (Throwable e) {
            FastdnsLog.warn(e);
        }
    }

    private native boolean nativeHookLoadLibrary(Fastdns fastdns);
}

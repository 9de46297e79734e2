/*
 * Hooks DNS in named shared libraries through native methods, only when HookSupport reports
 * availability. injectLibrary calls the native injector once per library name and remembers
 * successes in a set, so repeat calls return true without native work. Failures are not recorded,
 * so they are attempted again on the next call. The list and multi-library methods are built on
 * injectLibrary. Restart and stop go straight to native code.
 */
package com.renvozo.fastdns.hook;

import com.renvozo.fastdns.Fastdns;
import com.renvozo.fastdns.log.FastdnsLog;
import com.renvozo.fastdns.utils.CollectionUtils;

import java.util.HashSet;
import java.util.LinkedList;

public class NativeDnsInjector {

    /**
     * Holds only names whose native injection returned true.
     */
    private HashSet<String> injectedLibraries = new HashSet<String>();

    private boolean isSupported() {
        return HookSupport.isAvailable();
    }

    /**
     * Tries every library and returns those injected now or before, in input order. Returns an
     * empty array when hooking is unsupported.
     */
    public String[] injectAndListLibraries(Fastdns fastdns, String[] libraries) {
        if (!isSupported()) {
            return new String[0];
        }
        LinkedList<String> soList = new LinkedList<String>();
        for (String library : libraries) {
            if (injectLibrary(fastdns, library)) {
                soList.add(library);
            }
        }
        return soList.isEmpty() ? new String[0] : soList.toArray(new String[soList.size()]);
    }


    /**
     * 尝试重启inject服务
     */
    public void restartInject() {
        nativeRestartInject();
    }

    public void stopInject() {
        nativeStopInject();
    }

    /**
     * 尝试Hook单个library
     */
    public boolean injectLibrary(Fastdns fastdns, String library) {
        if (!isSupported()) {
            return false;
        }
        // Starts true so that a library already in the set reports success without calling native
        // code.
        boolean result = true;
        if (!injectedLibraries.contains(library)) {
            try {
                result = nativeInjectLibrary(fastdns, library);
                if (!result) {
                    return false;
                }
                injectedLibraries.add(library);
            } catch (Throwable e) {
                FastdnsLog.warn(e);
                result = false;
            }
        } else
            FastdnsLog.debug("Library[%s] injected before~", library);
        return result;
    }

    /**
     * 尝试Hook多个library，只要Hook成功其中之一即返回true
     */
    public boolean injectLibraries(Fastdns fastdns, String[] libraries) {
        // Stops at the first success, so later libraries in the array are not attempted.
        if (!isSupported()) {
            return false;
        }
        if (!CollectionUtils.isEmpty(libraries)) {
            for (String library : libraries) {
                if (injectLibrary(fastdns, library)) {
                    return true;
                }
            }
        }
        return false;
    }

    private native boolean nativeInjectLibrary(Fastdns fastdns, String library);

    private native void nativeRestartInject();

    private native void nativeStopInject();
}

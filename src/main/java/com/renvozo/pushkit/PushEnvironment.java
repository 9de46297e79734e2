package com.renvozo.pushkit;

import android.content.Context;
import android.os.HandlerThread;

public class PushEnvironment {

    public static volatile Context appContext;

    private static volatile HandlerThread workThread;

    /**
     * Created and started on first use. The thread is started before it is stored, so callers
     * always receive a running thread.
     */
    public static HandlerThread getWorkThread() {
        if (workThread == null) {
            synchronized (PushEnvironment.class) {
                if (workThread == null) {
                    HandlerThread thread = new HandlerThread("pushkit_work");
                    thread.start();
                    workThread = thread;
                }
            }
        }
        return workThread;
    }

    /**
     * preenv selects the pre-release host, which uses plain http. Otherwise the https host is
     * used. The system property "pushkit.host" (a URL ending in "/") stands for both hosts, to
     * point the kit at a push server on this machine.
     */
    public static String getPushUrl(boolean preenv) {
        return System.getProperty("pushkit.host", preenv ? "http://prepush.vendor.example/" : "https://push.vendor.example/");
    }

    public static String getTestPushUrl(boolean preenv) {
        return System.getProperty("pushkit.host", preenv ? "http://testcorepush.vendor.example/" : "https://corepush.vendor.example/");
    }

}

/*
 * An Error carrying a native crash's signal number, whose stack trace callers can replace with
 * frames parsed from a native dump.
 */
package com.renvozo.nativecrashreport;

/**
 * 从 native 崩溃转储解析出的错误：信息、信号值和 native 调用栈
 */
public class NativeError extends Error {
    private final int signal;

    public NativeError(String message, int signal) {
        super(message);
        this.signal = signal;
    }

    public int getSignal() {
        return signal;
    }

    public void setNativeStackTrace(StackTraceElement[] stackTrace) {
        setStackTrace(stackTrace);
    }
}

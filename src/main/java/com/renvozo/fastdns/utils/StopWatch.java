/*
 * Times wall-clock milliseconds from construction; each stop measures from that same start, and
 * getCostMillis stays 0 until stop is first called.
 */
package com.renvozo.fastdns.utils;

/**
 * 计时：start 开始，stop 返回经过的毫秒数
 */
public class StopWatch {
    private final long start = System.currentTimeMillis();
    private long cost;

    public static StopWatch start() {
        return new StopWatch();
    }

    public long stop() {
        cost = System.currentTimeMillis() - start;
        return cost;
    }

    public long getCostMillis() {
        return cost;
    }
}

package com.renvozo.library.camera.util;

import java.util.ArrayDeque;

/**
 * Keeps up to a fixed number of released objects for reuse; acquire returns null when none is
 * kept.
 */
public class ObjectPool<T> {

    private final ArrayDeque<T> pool;
    private final int maxSize;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new ArrayDeque<>(maxSize);
    }

    public synchronized T acquire() {
        return pool.poll();
    }

    public synchronized boolean release(T object) {
        if (pool.size() >= maxSize || pool.contains(object)) {
            return false;
        }
        pool.push(object);
        return true;
    }
}

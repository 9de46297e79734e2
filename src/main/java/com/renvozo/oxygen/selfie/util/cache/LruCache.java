package com.renvozo.oxygen.selfie.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用LRU算法实现的缓存  <br>
 * 具体的实现思路：<br>
 * 1.内部使用LinkedHashMap，LinkedHashMap有两种顺序，一个按插入顺序，一种按访问顺序；<br>
 * 2.再构造函数中指定使用访问顺序的顺序-.accessOrder=true<br>
 * 3.重写removeEldestEntry.自己定制java自己的移除机制比如，当大于最大缓存，则删除最前面的。
 */
public class LruCache<K, V extends Recyclable> {
    /**
     * Not synchronized, and in access order even get reorders entries, so callers on several
     * threads must lock around every call.
     */
    private LinkedHashMap<K, V> map;

    /* 链表的最大长度 */
    private final int maxSize;

    /* 使用了默认装载因子 0.75 */
    private final float loadFactor = 0.75f;

    public LruCache(int maxSize) {
        super();
        this.maxSize = maxSize;
        // Sized so that maxSize entries stay under the resize threshold; for example, maxSize 10
        // gives ceil(10 / 0.75) + 1 = 15.
        int capacity = (int) Math.ceil(maxSize / loadFactor) + 1;
        /*
         * 需要注意的是，LinkedHashMap 存在一种特殊的构造方法，这种方法传递 accessOrder参数且将 accessOrder 设置为 true，用这种构造方法创建的 LinkedHashMap 就是 LRU 缓存。
         * 如果创建了一个 LRU 缓存，那么每次调用 get 或者 put 都会将相应的访问节点移动到双向链表的表尾（如果该元素已经在表尾了，那么将不会发生任何改变）。
         * 同时，由于移除旧节点的方法和添加新节点方法是我们可以重写的方法，这就可以让我们的程序在添加新节点的时候自动检测当前容量，然后移除最旧的节点。
         * 这样就实现了 LRU 缓存。
         */
        map = new LinkedHashMap<K, V>(capacity, loadFactor, true) {
            /**
             * 重写removeEldestEntry方法后，会根据removeEldestEntry方法的返回值进行判断，是否要移除最老的数据；
             * 当返回值为true时，会移除，如果为false，则不会。
             *
             * @param eldest The least recently accessed entry in the map.
             * @return True to remove the eldest entry.
             */
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each put, so the map briefly holds maxSize + 1 entries; at most one
                // entry, the least recently used, is removed per put.
                if (size() > maxSize) {
                    V value = eldest.getValue();
                    if (value != null) {
                        // The value is recycled before the map drops it. A null value is evicted
                        // without a call.
                        value.recycle();
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * A hit counts as an access and moves the entry to the most recent end.
     */
    public V get(K key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public LinkedHashMap<K, V> getMap() {
        return map;
    }

    /**
     * Replacing the value of an existing key does not call recycle on the old value and evicts
     * nothing.
     */
    public void put(K key, V value) {
        if (map == null) {
            return;
        }
        map.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Iterating is not an access, so this does not change the LRU order.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            stringBuilder.append(String.format("%s: %s  ", entry.getKey(), entry.getValue()));
        }
        return stringBuilder.toString();
    }
}

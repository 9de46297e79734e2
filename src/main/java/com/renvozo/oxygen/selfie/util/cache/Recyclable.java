/*
 * Callback contract that LruCache calls on a value when it evicts that value.
 */
package com.renvozo.oxygen.selfie.util.cache;

public interface Recyclable {
    /** 当对象被回收时，调用此方法，以进行一些资源回收处理。 */
    void recycle();
}

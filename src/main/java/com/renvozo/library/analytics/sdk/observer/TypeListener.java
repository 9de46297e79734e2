/*
 * Callback interface with one method that takes an int event type.
 */
package com.renvozo.library.analytics.sdk.observer;

/**
 * 每存入一条事件，得到它的类型（会话标记为 101 / 102）
 */
public interface TypeListener {
    void onType(int type);
}

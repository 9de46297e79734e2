/*
 * Single-method callback delivering one result of type T.
 */
package com.renvozo.library.analytics.sdk.observer;

public interface ResultCallback<T> {
    void onResult(T result);
}

/*
 * Callback that receives a single int result code through onResult.
 */
package com.renvozo.pushkit;

/**
 * 结果回调
 *
 */
public interface ResultCallback {
    void onResult(int rst);
}

/*
 * Single-method listener whose onChanged receives a string result callback.
 */
package com.renvozo.library.analytics.sdk.plugin;

import com.renvozo.library.analytics.sdk.observer.ResultCallback;

/**
 * SDK 初始化完成和开关改变时得到通知，callback 为 TeemoCore.Builder 设置的云控监听。
 */
public interface SdkEventListener {
    void onChanged(ResultCallback<String> callback);
}

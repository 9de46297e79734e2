/*
 * Registers as the handler for the crash action and turns each request into a type 4 app_crash
 * event carrying summary and detail params.
 */
package com.renvozo.library.analytics.sdk.processor;

import android.os.Bundle;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;

/**
 * 把 CrashReporter 经 EventContentProvider 送来的崩溃报告记为 app_crash 事件（类型 4）
 */
public class ErrorProcessor implements SdkPlugin, SdkConfig.ActionHandler {

    @Override
    public void onPluginLoaded(SdkConfig config) {
        config.registerListener("crash", this);
    }

    @Override
    public Bundle handle(SdkConfig config, String action, String value, Bundle args) {
        config.getEventRecorder().record(4, 0, "app_crash",
                new Param("summary", args.getString("summary")), new Param("detail", args.getString("detail")));
        // Any non-null Bundle makes EventContentProvider.delete report 1.
        return new Bundle();
    }
}

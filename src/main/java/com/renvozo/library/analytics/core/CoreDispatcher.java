/*
 * Records events that other code in the same process sends by local broadcast. The inner receiver
 * registers for the post action when it is loaded as a plugin, and turns each intent into a
 * recorder call. The outer class only holds the Context used for that registration and exposes the
 * receiver through getProcessor. Only the receiver registers for broadcasts, so it is the one that
 * has to be loaded as a plugin.
 */
package com.renvozo.library.analytics.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent.Param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接收本进程其它模块以 ACTION_EVENT_POST 广播发来的事件（如 A/B 实验的进组统计）并记录。
 */
public class CoreDispatcher implements SdkPlugin {
    private final Context context;
    private final EventPostProcessor processor = new EventPostProcessor();

    public CoreDispatcher(Context context) {
        this.context = context;
    }

    public EventPostProcessor getProcessor() {
        return processor;
    }

    public class EventPostProcessor extends BroadcastReceiver implements SdkPlugin {

        @Override
        public void onPluginLoaded(SdkConfig config) {
            // LocalBroadcastManager delivers only broadcasts sent within this process through the
            // same manager; the outer class's context is used, not the config's.
            LocalBroadcastManager.getInstance(context).registerReceiver(this,
                    new IntentFilter("com.renvozo.library.analytics.ACTION_EVENT_POST"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SdkConfig config = SdkConfig.getInstance();
            String eventId = intent.getStringExtra("KEY_LOG_EVENT_ID");
            // Broadcasts that arrive before any SdkConfig exists, or that carry no event id, are
            // dropped.
            if (config == null || eventId == null) {
                return;
            }
            List<Param> params = new ArrayList<>();
            Object values = intent.getSerializableExtra("KEY_LOG_EVENT_PARAMS");
            // Any extra that is not a Map adds no params. Keys and values go through
            // String.valueOf, so a null value becomes the text "null".
            if (values instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) values).entrySet()) {
                    params.add(new Param(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
                }
            }
            // When the extras are missing, the type defaults to 1 and the source to 0.
            config.getEventRecorder().record(intent.getIntExtra("KEY_LOG_EVENT_TYPE", 1),
                    intent.getIntExtra("KEY_LOG_EVENT_SOURCE", 0), eventId, params.toArray(new Param[0]));
        }
    }
}

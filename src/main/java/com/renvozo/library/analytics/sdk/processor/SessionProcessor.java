/*
 * Stamps every event with a session ID, creating one lazily when none exists, and starts a fresh
 * ID each time the app resumes.
 */
package com.renvozo.library.analytics.sdk.processor;

import com.renvozo.library.analytics.sdk.content.SdkConfig;
import com.renvozo.library.analytics.sdk.plugin.SdkPlugin;
import com.renvozo.library.analytics.sdk.plugin.event.BaseEvent;

import java.util.UUID;

/**
 * 会话：应用进入前台开始新会话（记录 -101 标记），转入后台结束（-102）。每条事件带会话 ID。
 */
public class SessionProcessor implements SdkConfig.EventProcessor, SdkPlugin {
    private volatile String sessionId;

    @Override
    public void process(SdkConfig config, BaseEvent event) {
        // generate creates an ID only when none exists yet, so events before the first resume
        // still get one.
        event.sessionId = generate(config, true).getSessionId();
    }

    public SessionProcessor generate(SdkConfig config, boolean mainProcess) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void onResume() {
        // The new ID is set before the start marker is recorded, so the marker carries it.
        sessionId = UUID.randomUUID().toString();
        SdkConfig.getInstance().getEventRecorder().record(-101, 0, "session_start");
    }

    @Override
    public void onPause() {
        // The end marker keeps the current ID, which lasts until the next resume.
        SdkConfig.getInstance().getEventRecorder().record(-102, 0, "session_end");
    }
}

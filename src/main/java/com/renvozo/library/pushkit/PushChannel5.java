package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class PushChannel5 {
    /**
     * Channel ID 5, the kit's own MQTT push (MTPushManager)
     */
    public static final int CHANNEL_ID = 5;

    private static volatile boolean isDebuggable;

    /**
     * In debug the MQTT push connects over plain tcp to the test servers.
     */
    public static void init(Bundle params) {
        isDebuggable = params.getBoolean("debug");
    }

    public static void turnOnPush(Context context) {
        MTPushManager.getInstance().notifyTurnOnPush(context, isDebuggable);
    }

    public static void turnOffPush(Context context) {
        MTPushManager.getInstance().notifyTurnOffPush(context);
    }
}

/*
 * Turns push channel 4 on and off by keeping a volatile in-memory flag alongside a persisted turn
 * state held by PushHelper. On turn-on it re-broadcasts any token already stored in shared
 * preferences under SP_NAME and KEY_TOKEN. The messaging service writes that token and reads the
 * flag before it broadcasts anything.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.pushkit.PreferenceUtils;
import com.renvozo.pushkit.PushHelper;

public class PushChannel4 {
    /**
     * Channel ID 4,FCM推送
     */
    public static final int CHANNEL_ID = 4;
    /**
     * Volatile because the messaging service reads it from callbacks such as the worker-thread
     * onNewToken; it starts false in every new process until turnOnPush runs.
     */
    private static volatile boolean isTurnOn;

    public static final String SP_NAME = "SP_PushKit";
    /**
     * FCM推送KEY_TOKEN
     */
    public static final String KEY_TOKEN = "com_renvozo_pushkit_fcm_key_token";

    /**
     * 初始化，目前只记录是否为调试模式
     *
     * @param params 初始化FCM推送相关参数
     */
    public static void init(Bundle params) {
        // A missing "debug" key reads as false.
        boolean isDebuggable = params.getBoolean("debug");
        PushHelper.getLogger().info("FCMPush isDebuggable " + isDebuggable);
    }

    /**
     * 获取当前FCM推送的开关是打开还是关闭
     *
     * @return true, turn on, other false
     */
    public static boolean isTurnOn() {
        return isTurnOn;
    }

    /**
     * 打开FCM推送
     */
    public static void turnOnPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().debug("turnOn4 Context is null");
            return;
        }
        PushHelper.getLogger().info("FCMPush On");
        // The flag is set before the stored token is read, so a token saved meanwhile by
        // onNewToken is either read here or broadcast there.
        isTurnOn = true;
        //Turn On FCM Push Notification
        String token = PreferenceUtils.getStringPreference(context, SP_NAME, KEY_TOKEN, "");
        // Only a prefix is logged, for example a 20-character token shows its first 9 characters
        // followed by "...".
        PushHelper.getLogger().info("FCM turnOnPush token=" + (TextUtils.isEmpty(token) ? "empty!" : token.substring(0, Math.min(token.length(), 9)) + "..."));
        // 如果token为空，那么在onNewToken回调里会再次上报
        if (!TextUtils.isEmpty(token)) {
            PushHelper.sendTokenBroadcast(context, token, CHANNEL_ID);
        }
        PushHelper.setTurnState(context, CHANNEL_ID, true);
    }

    /**
     * 关闭FCM推送
     */
    public static void turnOffPush(Context context) {
        // Cleared before the null check so even a null context stops the service from broadcasting
        // tokens.
        isTurnOn = false;
        if (context == null) {
            PushHelper.getLogger().debug("turnOff4 Context is null");
            return;
        }
        // The persisted state is written, and the change logged, only when it currently reads as
        // on.
        if (PushHelper.isTurnOn(context, CHANNEL_ID)) {
            PushHelper.setTurnState(context, CHANNEL_ID, false);
            PushHelper.getLogger().info("FCMPush Off");
        }
    }
}

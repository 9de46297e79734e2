/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to PushHelper under channel 4's
 * ID. New tokens are always saved to preferences, but they are broadcast only while PushChannel4's
 * in-memory flag is on. Each service start also re-broadcasts the current instance token under
 * that same condition. Each incoming data message passes its "message" entry on as a payload
 * broadcast, while the other callbacks only log.
 */
package com.renvozo.library.pushkit.fcm;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvozo.library.pushkit.PushChannel4;
import com.renvozo.pushkit.PreferenceUtils;
import com.renvozo.pushkit.PushHelper;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        String token = null;
        try {
            // An IllegalStateException from the Firebase instance lookup is logged and leaves
            // token null, so the broadcast below is skipped and service creation continues.
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            PushHelper.getLogger().error("fcmMsgService", e);
        }
        Log.d("MLog", "AppFirebaseMessagingService token=" + (TextUtils.isEmpty(token) ? "empty!" : token.substring(0, Math.min(token.length(), 9)) + "..."));
        // The token fetched here is broadcast but not written to preferences; only onNewToken
        // stores it.
        if (!TextUtils.isEmpty(token) && PushChannel4.isTurnOn()) {
            PushHelper.sendTokenBroadcast(getApplicationContext(), token, PushChannel4.CHANNEL_ID);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map data = message.getData();
        if (data != null) {
            // The raw map is cast per entry; if "message" is absent, msg is null and a null
            // payload is still broadcast.
            String msg = (String) data.get("message");
            PushHelper.getLogger().info("firebase onMessageReceived result = " + msg);
            PushHelper.sendPayloadBroadcast(getApplicationContext(), msg, PushChannel4.CHANNEL_ID, false, true);
        } else {
            PushHelper.getLogger().info("firebase onMessageReceived null " + " Map = " + data);
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        PushHelper.getLogger().info("firebase onMsgSent=" + s);
    }

    @WorkerThread
    @Override
    public void onNewToken(String token) {
        Log.d("MLog", "AppFirebaseMessagingService onTokenRefresh, token=" + (TextUtils.isEmpty(token) ? "empty!" : token.substring(0, Math.min(token.length(), 9)) + "..."));
        // The token is stored whether or not the channel is on, so a later turnOnPush can
        // broadcast it from preferences.
        PreferenceUtils.setStringPreference(getApplicationContext(), PushChannel4.SP_NAME, PushChannel4.KEY_TOKEN, token);
        if (PushChannel4.isTurnOn()) {
            PushHelper.sendTokenBroadcast(getApplicationContext(), token, PushChannel4.CHANNEL_ID);
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        // Upstream send failures are only logged and never retried here.
        Log.e("MLog", "AppFirebaseMessagingService.onSendError=" + s, e);
    }
}

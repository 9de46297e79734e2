/*
 * Starts WakeupService on broadcasts, including WakeupService's own wake-up alarm and connectivity
 * changes, but only when push is on and the network is up. A static lastConnected keeps the last
 * network state across broadcasts within the process. As a result, a connectivity broadcast only
 * acts when the network goes from down to up, and it clears the pending reconnect first.
 */
package com.renvozo.pushkit.mtpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class WakeupReceiver extends BroadcastReceiver {

    private void handleIntent(Context context, Intent intent) {
        boolean isPushOn = PushHelper.isTurnOn(context, 5);
        if (!isPushOn) {
            PushHelper.getLogger().warn("return, isPushOn=false");
            return;
        }

        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }


        boolean isConnected = PushHelper.isNetworkConnected(context);

        // On the first broadcast in the process, lastConnected is seeded with the current state.
        // oldConnected then equals isConnected, so a first connectivity broadcast with the network
        // up returns early.
        if (lastConnected == null) {
            lastConnected = isConnected;
        }

        boolean oldConnected = lastConnected;
        lastConnected = isConnected;

        // 网络不通，不需要启动wakeupService
        if (!isConnected) {
            return;
        }

        // Any other action, such as the alarm, starts the service whenever the network is up.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // 如果网络连接没有变化，就不需要清空了
            if (oldConnected) {
                return;
            }

            // 网络从无到有时，清空原来的计时器
            MTPushManager.getInstance().clearReconnectAction();
        }

        WakeupService.startWakeupService(context, "wakeupReceiver");
    }

    private static Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used from here on, and errors from initialisation and
        // handling are logged instead of thrown.
        context = context.getApplicationContext();
        try {
            MTPushManager.getInstance().initContext(context);
            this.handleIntent(context, intent);
        } catch (Throwable e) {
            PushHelper.getLogger().info("wakeupReceiver errors", e);
        }
    }
}

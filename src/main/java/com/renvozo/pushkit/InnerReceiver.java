/*
 * Routes each broadcast by its action to PushControl. A null action, or one outside the four
 * handled kinds, does nothing.
 */
package com.renvozo.pushkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * The kit's own receiver: a network that comes back uploads what is owed, package changes check
 * the monitored apps, the combined-token alarm runs the timeout check, and a tapped light push
 * opens its app.
 */
public class InnerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        PushControl control = PushControl.getInstance();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A connectivity broadcast comes for losses too, so owed uploads are retried only when
            // the network is now connected.
            if (PushHelper.isNetworkConnected(context)) {
                control.notifyNeedUploadToken2();
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The package name is the data URI's scheme-specific part, so "package:com.x" gives
            // "com.x"; an intent without data gives an empty name.
            String pkg = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
            // arg1 0 marks this as no re-upload, so Dispatcher.startAppMonitor reports only when
            // this package is monitored. Dispatcher.start sends 1 to check every app.
            control.getHandler().obtainMessage(PushControl.MsgType.START_APP_MONITOR, 0, 0, pkg).sendToTarget();
        } else if (action.startsWith("action.token.timeout.")) {
            control.checkTokenTimeout();
        } else if ("action.receive.light.push".equals(action)) {
            Intent open = new Intent(Intent.ACTION_VIEW, intent.getData());
            // The target comes from the "pkg" and "activity" extras. The new-task flag is needed
            // because a receiver's context is not an activity.
            open.setClassName(intent.getStringExtra("pkg"), intent.getStringExtra("activity"));
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
            // A missing or unknown channelId maps to PushChannel.NONE.
            control.requestMsgClicked((PushInfo) intent.getSerializableExtra("pushInfo"),
                    PushChannel.getPushChannel(intent.getIntExtra("channelId", 0)));
        }
    }
}

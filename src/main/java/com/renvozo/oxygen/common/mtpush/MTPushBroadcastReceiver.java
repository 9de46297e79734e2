/*
 * Handles push SDK callbacks. Tokens are only logged. Arriving pushes are wrapped in
 * PushInfoMessage and handed to PushNotifier. Clicked pushes open the activity described by
 * PushNotificationHelper.buildIntent.
 */
package com.renvozo.oxygen.common.mtpush;

import android.content.Context;
import android.content.Intent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public class MTPushBroadcastReceiver extends MeituPushReceiver {
    @Override
    protected void onReceiveToken(Context context, String token, PushChannel pushChannel) {
        Debug.d("MTPushBroadcastReceiver", "on onReceiveToken token = " + token);
    }

    @Override
    protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        Debug.d("MTPushBroadcastReceiver", "on push info = " + pushInfo);
        PushInfoMessage pushInfoMessage = new PushInfoMessage(pushInfo, pushChannel);
        PushNotifier.getInstance().send(pushInfoMessage);
    }

    @Override
    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        Debug.d("MTPushBroadcastReceiver", "on onClickedPush info = " + pushInfo + " pushChannel = " + pushChannel);
        if (pushInfo != null) {
            PushReporter.logPushReceived(pushInfo.id);
        }
        // buildIntent returns null only for a null message, and the message built here is never
        // null, so intent is usable below.
        Intent intent = PushNotificationHelper.buildIntent(0, new PushInfoMessage(pushInfo, pushChannel));
        try {
            // A receiver context is not an activity, so NEW_TASK is needed to start one;
            // CLEAR_TASK also clears the existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Debug.logException(e);
        } finally {
            // Runs whether or not the launch succeeded, and clears the SDK's notifications only
            // for this one channel.
            if (PushChannel.XIAO_MI.equals(pushChannel)) {
                MeituPush.clearNotification();
            }
        }
    }
}

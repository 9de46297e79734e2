/*
 * Push reporting helpers: a click report to the push SDK and a debug log of received push ids,
 * both skipped for an empty id.
 */
package com.renvozo.oxygen.common.mtpush;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public class PushReporter {
    public static void reportPushClick(String pushId, PushChannel channel, PushInfo pushInfo) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        // The id only gates the call; the SDK receives pushInfo and channel.
        MeituPush.requestMsgClick(pushInfo, channel);
    }

    public static void logPushReceived(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        Debug.d(">>>>onReceiveNoticePush pushId = " + pushId);
    }

}

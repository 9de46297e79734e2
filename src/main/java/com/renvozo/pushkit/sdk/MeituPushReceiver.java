package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.pushkit.PushControl;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushServerApi;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

/**
 * The app's receiver of the kit's broadcasts (action "com.renvozo.pushkit.action." + app id):
 * key_action 10001 hands a channel's token on for upload, 10000 a message payload. Results
 * (10002, 10003, 10100, 10101) need nothing here.
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushChannel channel = PushChannel.getPushChannel(intent.getIntExtra("key_channel", 0));
        int action = intent.getIntExtra("key_action", 0);
        if (action == 10001) {
            String token = intent.getStringExtra("key_token");
            PushControl.getInstance().notifyUploadToken(new TokenInfo(channel, token));
            onReceiveToken(context, token, channel);
        } else if (action == 10000) {
            onPayload(context, intent, channel);
        }
    }

    /**
     * A payload that is no push message of the kit is dropped, and so is one whose id was seen
     * already. A message for another app goes out as a light push.
     */
    private void onPayload(Context context, Intent intent, PushChannel channel) {
        PushInfo pushInfo = PushServerApi.parsePushInfo(intent.getStringExtra("key_payload"));
        if (pushInfo == null) {
            PushHelper.getLogger().warn("drop payload, not a push message");
            return;
        }
        if (intent.getBooleanExtra("key_clicked", false)) {
            MeituPush.requestMsgClick(pushInfo, channel);
            onClickedPush(context, pushInfo, channel);
            return;
        }
        if (!PushControl.getInstance().checkFilter(pushInfo.id)) {
            PushHelper.getLogger().info("drop duplicate push " + pushInfo.id);
            return;
        }
        if (intent.getBooleanExtra("key_arrivalStatistic", false)) {
            PushControl.getInstance().notifyMsgReceived(pushInfo);
        }
        if (!TextUtils.isEmpty(pushInfo.pkg) && !pushInfo.pkg.equals(context.getPackageName())) {
            PushControl.getInstance().getSender().sendLightPushMessage(pushInfo, channel);
            return;
        }
        onPush(context, pushInfo, channel);
    }

    protected abstract void onReceiveToken(Context context, String token, PushChannel pushChannel);

    protected abstract void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel);

    protected abstract void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel);
}

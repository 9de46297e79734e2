package com.renvozo.pushkit.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.renvozo.pushkit.PushConfig;
import com.renvozo.pushkit.PushControl;
import com.renvozo.pushkit.PushEnvironment;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

/**
 * The push kit's entry points for the app.
 */
public class MeituPush {
    /**
     * The notification small icon; LightPushManager looks one up while it is 0.
     */
    public static int smallIcon;
    /**
     * Elapsed real time when the app started the kit, reported by the kit's stats.
     */
    public static long firstRealTime;
    /**
     * Lets init failures propagate instead of being logged.
     */
    public static boolean isOpenTest;

    /**
     * Called from Application.onCreate: keeps the context and icon and builds PushControl, which
     * follows the app's activities from then on.
     */
    public static void initContextAndSmallIcon(Context context, int icon) {
        firstRealTime = SystemClock.elapsedRealtime();
        smallIcon = icon;
        PushControl.init(context.getApplicationContext());
    }

    /**
     * Starts the kit on its work thread: settings, channel strategy, then the channels' tokens.
     */
    public static void initAsync(InitOptions options, boolean debug) {
        PushControl.getInstance().requestInit(options, debug);
    }

    public static Context getContext() {
        return PushEnvironment.appContext;
    }

    /**
     * -1 before any channel mode is known, 1 combined, 0 single channel.
     */
    public static int isCombine() {
        return PushConfig.getInstance().getCombine();
    }

    /**
     * The bound token of the current mode: the kit's own MT_PUSH token in combined mode, the one
     * channel's token in single mode; null while none is bound.
     */
    public static TokenInfo getTokenInfo() {
        int combine = isCombine();
        if (combine == 1) {
            return PushConfig.getInstance().getTokenInfo(PushChannel.MT_PUSH);
        }
        return combine == 0 ? PushConfig.getInstance().getSingleTokenInfo() : null;
    }

    /**
     * Binds the device's IMEI as an alias of the token.
     */
    public static void bindIMEI(String imei) {
        PushConfig.getInstance().setImei(imei);
        PushControl.getInstance().startSync();
    }

    public static void requestMsgClick(PushInfo pushInfo, PushChannel channel) {
        PushControl.getInstance().requestMsgClicked(pushInfo, channel);
    }

    public static void clearNotification() {
        PushControl.getInstance().clearNotification();
    }
}

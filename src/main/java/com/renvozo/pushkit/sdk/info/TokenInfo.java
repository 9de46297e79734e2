package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

/**
 * A device token and the channel that issued it.
 */
public class TokenInfo {
    public PushChannel pushChannel;
    public String deviceToken;

    public TokenInfo(PushChannel pushChannel, String deviceToken) {
        this.pushChannel = pushChannel;
        this.deviceToken = deviceToken;
    }

    /**
     * True when newInfo is a token that oldInfo does not already hold; a null newInfo never
     * differs.
     */
    public static boolean isDiff(TokenInfo oldInfo, TokenInfo newInfo) {
        if (newInfo == null) {
            return false;
        }
        return oldInfo == null || oldInfo.pushChannel != newInfo.pushChannel
                || !TextUtils.equals(oldInfo.deviceToken, newInfo.deviceToken);
    }

    @Override
    public String toString() {
        return "TokenInfo{" + pushChannel + ", " + deviceToken + "}";
    }
}

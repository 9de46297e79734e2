package com.renvozo.pushkit.sdk.info;

/**
 * The push channels, by the id that the push server and the channel classes
 * (com.renvozo.library.pushkit.PushChannel&lt;id&gt;) use.
 */
public enum PushChannel {
    NONE(0), XIAO_MI(1), GE_TUI(2), APNS(3), FCM(4), MT_PUSH(5), HUA_WEI(6), MEI_ZU(7), OPPO(8), VIVO(9);

    private final int id;

    PushChannel(int id) {
        this.id = id;
    }

    public int getPushChannelId() {
        return id;
    }

    /**
     * NONE for an unknown id.
     */
    public static PushChannel getPushChannel(int id) {
        for (PushChannel channel : values()) {
            if (channel.id == id) {
                return channel;
            }
        }
        return NONE;
    }

    public static boolean isValid(int id) {
        return getPushChannel(id) != NONE;
    }

    /**
     * A token of a phone maker's own channel (or FCM), the second token of combined mode.
     */
    public static boolean isManufactor(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null) {
            return false;
        }
        switch (tokenInfo.pushChannel) {
            case XIAO_MI:
            case FCM:
            case HUA_WEI:
            case MEI_ZU:
            case OPPO:
            case VIVO:
                return true;
            default:
                return false;
        }
    }

    public static boolean isMeitu(TokenInfo tokenInfo) {
        return tokenInfo != null && tokenInfo.pushChannel == MT_PUSH;
    }
}

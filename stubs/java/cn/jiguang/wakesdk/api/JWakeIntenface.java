package cn.jiguang.wakesdk.api;

import android.content.Context;

/**
 * Stand-in for JPush's app-wake SDK, which is not served: there is no wake network here, so init
 * starts nothing.
 */
public class JWakeIntenface {

    public static void init(Context context) {
    }
}

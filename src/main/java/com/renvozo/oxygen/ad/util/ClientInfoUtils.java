package com.renvozo.oxygen.ad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Client fields of the signed web requests.
 */
public class ClientInfoUtils {

    /**
     * The name of the mobile network operator, "" when there is none.
     */
    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}

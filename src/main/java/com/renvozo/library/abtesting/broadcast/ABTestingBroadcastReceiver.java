/*
 * Handles two custom broadcast actions for the A/B testing code: one answers with the currently
 * stored codes as a local broadcast, and the other forces a new request of the codes. A null
 * context, a null intent, an empty action or any other action is ignored.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;

public class ABTestingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The guard runs before the switch because switching on a null String would throw.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE":
                ABTestingLogger.log("ABTestingBroadcast", "onReceive: " + "ACTION_GET_ABTESTING_CODE");
                ABTestingBroadcastSender.sendCurrentAbTestingCode(context);
                break;
            case "com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE":
                ABTestingLogger.log("ABTestingBroadcast", "onReceive: " + "ACTION_REQUEST_ABTESTING_CODE");
                ABTestingManager.forceRequestCodes(context, false);
                break;
            default:
                break;
        }
    }

}

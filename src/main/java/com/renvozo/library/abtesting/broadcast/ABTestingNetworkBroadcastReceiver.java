/*
 * Watches connectivity broadcasts and asks for the A/B codes when the device goes from no
 * connection to connected. The previous state is kept in a static field, so it outlives any single
 * receiver instance in the process.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.util.NetworkUtils;

public class ABTestingNetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Null until the first connectivity broadcast arrives; after that it holds the state seen on
     * the last broadcast.
     */
    private static Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && !TextUtils.isEmpty(intent.getAction())) {
            boolean connected;
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    connected = NetworkUtils.isNetworkConnected(context);
                    ABTestingLogger.log("ABTestingBroadcast", "onReceive: " + "CONNECTIVITY_ACTION connection:" + connected);

                    // On the first broadcast, the state is recorded and a request is made at once
                    // if the device is already connected. The method then returns, so the store
                    // below is skipped.
                    if (lastConnected == null) {
                        lastConnected = connected;
                        if (lastConnected) {
                            ABTestingLogger.log("ABTestingBroadcast", "requestABTestingCode on network available");
                            ABTestingManager.requestCodes(context);
                        }
                        return;
                    } else {
                        // Only a change from disconnected to connected triggers a request. For
                        // example, the states true, true, false, true request on the first and
                        // fourth broadcasts only.
                        if (connected && !lastConnected) {
                            ABTestingLogger.log("ABTestingBroadcast", "requestABTestingCode on network available");
                            ABTestingManager.requestCodes(context);
                        }
                    }
                    lastConnected = connected;
                    break;

                default:
                    break;
            }
        }
    }
}

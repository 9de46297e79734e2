/*
 * Reports whether the device has an active, connected network. It answers false whenever the
 * context, the connectivity service or the active network info is missing.
 */
package com.renvozo.library.abtesting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            } else {
                NetworkInfo networkInfo = null;

                try {
                    // A failure while reading the active network is printed and then treated as
                    // not connected.
                    networkInfo = cm.getActiveNetworkInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return networkInfo != null && networkInfo.isConnected();
            }
        }
    }
}

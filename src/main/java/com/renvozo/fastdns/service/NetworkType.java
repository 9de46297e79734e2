/*
 * Reports the active network's ConnectivityManager type, read through the application context; a
 * missing context, connectivity service or active network each gives -1.
 */
package com.renvozo.fastdns.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvozo.fastdns.AppContext;

/**
 * 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1
 */
public class NetworkType {
    public static int currentType() {
        Context context = AppContext.getContext();
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}

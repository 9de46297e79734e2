/*
 * Keeps a map from message id to a date string in the shared-preferences store named
 * mt.push.msg.store, using PushEnvironment's application context. Each method does nothing, or
 * returns null in the case of loadAll, while that context is unset.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;

import com.renvozo.pushkit.PreferenceUtils;
import com.renvozo.pushkit.PushEnvironment;

import java.util.Map;

public class MsgStore {
    public static String storeName = "mt.push.msg.store";

    public static Map<String, ?> loadAll() {
        Context context = PushEnvironment.appContext;

        if (context == null) return null;


        return PreferenceUtils.getAllPreferences(context, storeName);
    }


    public static void removeMessage(String msgId) {
        Context context = PushEnvironment.appContext;
        if (context == null) return;

        PreferenceUtils.removePreference(context, storeName, msgId);
    }

    public static void saveEntry(String msgId, String date) {
        Context context = PushEnvironment.appContext;
        if (context == null) return;

        PreferenceUtils.setStringPreference(context, storeName, msgId, date);
    }
}

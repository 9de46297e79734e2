/*
 * Builds intents and posts them through LocalBroadcastManager, so only receivers registered in the
 * same process see them. Codes are read through ABTestingManager. Every new-joining call also
 * posts an event to the analytics event-post action, whether or not the joining broadcast itself
 * is sent.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.renvozo.library.abtesting.ABTestingLogger;
import com.renvozo.library.abtesting.ABTestingManager;

import java.util.HashMap;

public class ABTestingBroadcastSender {


    /**
     * Reads the codes with the second argument set to false and sends them as the "data" extra of
     * the ACTION_ABTESTING_INFO broadcast.
     */
    public static void sendCurrentAbTestingCode(Context context) {
        sendAbTestingCode(context, ABTestingManager.getCodes(context, false));
    }

    /**
     * The mixed code is stored as a string under current_abcode in a HashMap, which goes into the
     * bundle as a Serializable. The event id is one value for the first enter and another for any
     * later enter.
     */
    private static void sendEnterStatistics(Context context, int code, boolean isFirstEnter) {
        ABTestingLogger.log("ABTestingBroadcast", "sendABTestingNewEnterStatistics: " + code);
        Intent intent = new Intent("com.renvozo.library.analytics.ACTION_EVENT_POST");
        HashMap<String, String> event = new HashMap<>();
        event.put("current_abcode", String.valueOf(code));
        event.put("version", "3.8.3");
        Bundle extra = new Bundle();
        extra.putString("KEY_LOG_EVENT_ID", isFirstEnter? "abcode_enter_test":"abcode_enter_test_2");
        extra.putInt("KEY_LOG_EVENT_TYPE", 3);
        extra.putInt("KEY_LOG_EVENT_SOURCE", 3);
        extra.putSerializable("KEY_LOG_EVENT_PARAMS", event);
        intent.putExtras(extra);
        sendLocalBroadcast(context, intent);
    }

    private static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAbTestingCode(Context context, String code) {
        ABTestingLogger.log("ABTestingBroadcast", "sendABTestingCode: " + code);

        Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_INFO");
        intent.putExtra("data", code);
        sendLocalBroadcast(context, intent);
    }

    /**
     * The ACTION_ABTESTING_NEW_JOINING broadcast carries both the string code and the int mixCode,
     * and it is sent only when isNewJoiningAbTesting is true. The enter-statistics event is posted
     * on every call.
     */
    public static void sendNewJoiningAbTesting(Context context, String code, int mixCode,boolean isFirstEnter, boolean isNewJoiningAbTesting) {
        if (isNewJoiningAbTesting) {
            ABTestingLogger.log("ABTestingBroadcast", "sendNewJoiningABTesting: " + mixCode);
            Intent intent = new Intent("com.renvozo.library.abtesting.ACTION_ABTESTING_NEW_JOINING");
            intent.putExtra("data", code);
            intent.putExtra("current_abcode", mixCode);
            sendLocalBroadcast(context, intent);
        }
        sendEnterStatistics(context, mixCode,isFirstEnter);
    }
}

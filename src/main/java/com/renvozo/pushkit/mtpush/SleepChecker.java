/*
 * Checks whether the current hour lies outside the configured start..end window, reads a payload's
 * expire field, and stores payloads in MsgStore by push id.
 */
package com.renvozo.pushkit.mtpush;

import android.util.Pair;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushConfig;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：免打扰检测
 */
public class SleepChecker {

    /**
     * Gives 0 when expire is absent and -1 when the payload isn't valid JSON.
     */
    public static long parseExpire(String payload) {
        long expire;
        try {
            JSONObject jo = new JSONObject(payload);
            expire = jo.optLong("expire");
        } catch (JSONException e) {
            PushHelper.getLogger().logThrowable(e);
            expire = -1;
        }
        return expire;
    }

    public static boolean isSleepTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        Pair<Integer, Integer> pair = PushConfig.getInstance().getQuietHours();
        int start = pair.first;
        int end = pair.second;

        // When end runs past 24 the window wraps past midnight, so an hour before start is moved
        // into the same 24..47 range.
        if (end > 24 && hour < start) {
            hour = hour + 24;
        }

        // Sleep means outside start..end inclusive; e.g. start 8, end 26: hour 1 becomes 25, so
        // false; hour 3 becomes 27, so true.
        return hour < start || hour > end;
    }

    /**
     * Stores the payload whether or not it is sleep time.
     */
    public static boolean saveIfSleeping(String pushId, String payload) {
        boolean sleeping = isSleepTime();
        MsgStore.saveEntry(pushId, payload);
        if (sleeping) {
            PushHelper.getLogger().logInfo("isSleep, saved then waiting..., pushId=" + pushId);
        }
        return sleeping;
    }
}

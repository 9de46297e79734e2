/*
 * Decides whether a push notification may ring and vibrate. It allows this from 9:00 to 23:59 and
 * at most once per hour, keeping the last ring time in the MTPushInfoKeeper preferences.
 */
package com.renvozo.oxygen.common.mtpush;

import com.renvozo.library.util.prefs.ConfigReader;

import java.util.Calendar;

public class PushRateLimiter {
    ////////////////////////////////// 铃音和震动策略 START //////////////////////////////////////////

    public static boolean shouldRingTong(){
        boolean ret = false;
        long currTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hourTime = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 9 through 23 inclusive, so 23:59 qualifies while 8:59 and 00:30 do not.
        if (hourTime >= 9 && hourTime <= 23) {
            long lastTime = loadLastRingTongTime();
            long diff = currTime - lastTime;
            // ring at most once an hour, or again when the clock went back
            if (diff < 0 || diff > 3600000L) {
                // Example: last ring at 10:00 and now 10:30 gives 1800000 ms, so no ring; at
                // 11:00:01 the gap exceeds 3600000 and it rings. With no stored time the default 0
                // makes the first call ring.
                ret = true;
                saveLastRingTongTime(currTime);
            }
        }
        return ret;
    }

    private static void saveLastRingTongTime(long time) {
        ConfigReader.putLong("MTPushInfoKeeper", "KEY_RING_TONG_PUSH_TIME", time);
    }

    private static long loadLastRingTongTime() {
        return ConfigReader.getLong("MTPushInfoKeeper", "KEY_RING_TONG_PUSH_TIME", 0L);
    }
    ////////////////////////////////// 铃音和震动策略 END ///////////////////////////////////////////

}

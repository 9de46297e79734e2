/*
 * Records launch state in a config table and lets other code read it back. trackStartUp runs per
 * cold start: on the very first start it marks first start and clears the one-time flag. On later
 * starts it marks whether today differs from the last stored date and then saves today. Either way
 * it raises the cold-start flag, which consumeColdStartUp reads once and clears.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.prefs.ConfigReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartUpTracker {

    /**
     * cold start up
     */
    public static void trackStartUp() {
        //是否首次启动
        boolean isFirstStartUp = ConfigReader.getBoolean(SP_TABLE_NAME, KEY_FLAG_FIRST_START_UP, true);
        //判断是否首次启动，然后记录标志位
        if (isFirstStartUp) {
            // The first start stores no date, so on the second start lastStartUpDate is null, the
            // comparison fails, and that start counts as the first of its day.
            ConfigReader.putBoolean(SP_TABLE_NAME, KEY_IS_FIRST_START_UP, true);
            ConfigReader.putBoolean(SP_TABLE_NAME, KEY_FLAG_FIRST_START_UP, false);
        } else {
            ConfigReader.putBoolean(SP_TABLE_NAME, KEY_IS_FIRST_START_UP, false);
            //判断日期，是否是当天的第一次启动
            String lastStartUpDate = ConfigReader.getString(SP_TABLE_NAME, KEY_LAST_START_UP_DATE, null);
            String todayDate = todayDate();
            if (todayDate.equals(lastStartUpDate)) {
                ConfigReader.putBoolean(SP_TABLE_NAME, KEY_IS_FIRST_START_UP_TODAY, false);
            } else {
                ConfigReader.putBoolean(SP_TABLE_NAME, KEY_IS_FIRST_START_UP_TODAY, true);
            }
            //保存最新的日期
            ConfigReader.putString(SP_TABLE_NAME, KEY_LAST_START_UP_DATE, todayDate);
        }

        //默认是冷启动
        setColdStartUp(true);
    }

    ///////// cold start up
    private static void setColdStartUp(boolean b) {
        ConfigReader.putBoolean(SP_TABLE_NAME, KEY_IS_COLD_START_UP, b);
    }

    public static boolean isFirstStartUp() {
        // Returns false until trackStartUp has run at least once.
        return ConfigReader.getBoolean(SP_TABLE_NAME, KEY_IS_FIRST_START_UP, false);
    }

    /**
     * @return true--冷启动，false--非冷启动
     */
    public static boolean consumeColdStartUp() {
        //读取
        boolean coldStartUp = ConfigReader.getBoolean(SP_TABLE_NAME, KEY_IS_COLD_START_UP, false);
        //清除
        setColdStartUp(false);

        // A second call returns false until trackStartUp raises the flag again.
        return coldStartUp;
    }


    /**
     * Formats in the default time zone, so "today" follows the device's local calendar day.
     */
    private static String todayDate() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date);
    }


    //sp key
    private static final String SP_TABLE_NAME = "SP_StartUpSpManager";
    //Flag position
    private static final String KEY_FLAG_FIRST_START_UP = "KEY_FLAG_FIRST_START_UP";
    //State information
    private static final String KEY_IS_FIRST_START_UP = "KEY_IS_FIRST_START_UP";
    private static final String KEY_IS_FIRST_START_UP_TODAY = "KEY_IS_FIRST_START_UP_TODAY";
    private static final String KEY_LAST_START_UP_DATE = "KEY_LAST_START_UP_DATE";
    private static final String KEY_IS_COLD_START_UP = "KEY_IS_COLD_START_UP";

}

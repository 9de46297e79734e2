package com.renvozo.oxygen.setting.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the feedback chat. A chat's time is the server's Unix time in seconds.
 */
public class DateUtils2 {

    private static long toMillis(String time) {
        return Long.parseLong(time) * 1000L;
    }

    public static boolean isToday(String time) {
        return DateUtils.isToday(toMillis(time));
    }

    public static String formatTimeOfDay(String time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(toMillis(time)));
    }

    public static String formatDateTime(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(toMillis(time)));
    }
}

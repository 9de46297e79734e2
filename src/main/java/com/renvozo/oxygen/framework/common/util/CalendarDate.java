/*
 * Copies year, month and day from a Calendar when constructed, so later changes to that Calendar
 * don't show here.
 */
package com.renvozo.oxygen.framework.common.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日历中的某一天，toString 为 yyyy-MM-dd 形式
 */
public class CalendarDate {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDate(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes the first month print as 01.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}

/*
 * Answers ad-related checks from a stored switch and the device clock. The switch is a string in
 * the AD_CONFIG_TABLE config table, and a missing value counts as on. Both date checks read the
 * current time on every call: one against a fixed deadline, the other against a fixed list of day
 * strings.
 */
package com.renvozo.oxygen.selfie.util;

import com.renvozo.library.util.prefs.ConfigReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdConfigUtil {

    public static void setAdConfigSwitch(String switchString) {
        ConfigReader.putString("AD_CONFIG_TABLE", "KEY_AD_CONFIG_ON_OFF", switchString);
    }

    /**
     * The deadline parses to midnight in the default time zone, and after() is strict, so the
     * deadline day counts only at that exact instant. A parse failure leaves deadline null, which
     * returns false.
     */
    public static boolean isBeforeDeadline() {
        Date date = new Date();
        Date deadline = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            deadline = formatter.parse("2018-12-31");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return deadline != null && !date.after(deadline);
    }

    /**
     * Matches by exact string, so each table entry must use the same yyyy-MM-dd form that the
     * formatter produces.
     */
    public static boolean isHolidayToday() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String format = simpleDateFormat.format(date);
        for (String day : HOLIDAY_DATES) {
            if (day.equals(format)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] HOLIDAY_DATES = {
            "2019-01-11", "2019-01-12", "2019-01-13",
            "2019-01-18", "2019-01-19", "2019-01-20",
            "2019-01-25", "2019-01-26", "2019-01-27",
            "2019-02-01", "2019-02-02", "2019-02-03",
    };

    public static boolean isAdConfigOn() {
        String on_off = ConfigReader.getString("AD_CONFIG_TABLE", "KEY_AD_CONFIG_ON_OFF", "true");
        return "true".equals(on_off);
    }


}

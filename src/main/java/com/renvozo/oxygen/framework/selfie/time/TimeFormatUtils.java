/*
 * Formats the current moment as text chosen by a TIME_BASE key. formatTimeBase maps each key to a
 * SimpleDateFormat pattern and locale, formats new Date() at the end, and returns null for unknown
 * keys. A few keys build their text directly, and TIME_BASE_25 first turns the month into a
 * Chinese name via getChineseMonthName. format2 just forwards to formatTimeBase.
 */
package com.renvozo.oxygen.framework.selfie.time;

import com.renvozo.oxygen.framework.common.util.CalendarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description:时间的样式类
 */

public class TimeFormatUtils {

    public static String format2(String timeBase) {
        return formatTimeBase(timeBase);
    }

    /**
     * Formats the month as two digits in the default locale and maps 01 to 12 to Chinese month
     * names; any other text is returned unchanged.
     */
    private static String getChineseMonthName(Date date) {
        String monthNum = new SimpleDateFormat("MM", Locale.getDefault()).format(
                date);
        switch (monthNum) {
            case "01":
                return "一月";
            case "02":
                return "二月";
            case "03":
                return "三月";
            case "04":
                return "四月";
            case "05":
                return "五月";
            case "06":
                return "六月";
            case "07":
                return "七月";
            case "08":
                return "八月";
            case "09":
                return "九月";
            case "10":
                return "十月";
            case "11":
                return "十一月";
            case "12":
                return "十二月";
            default:
                return monthNum;
        }
    }

    public static String formatTimeBase(String timeBase) {
        // Every key formats the instant taken here, so a composite key such as TIME_BASE_17 reads
        // one consistent time. A null key makes the String switch throw NullPointerException.
        Date date = new Date();
        String returnTimeStr = null;
        Locale locale = Locale.getDefault();
        String pattern = null;
        switch (timeBase) {
            case "TIME_BASE_1":
                pattern = "yyyy";
                break;
            case "TIME_BASE_2":
                pattern = "MM";
                break;
            case "TIME_BASE_3":
                pattern = "dd";
                break;
            case "TIME_BASE_4":
                // Lowercase hh is the 12-hour clock, so 14:30 gives 02, while HH below is the
                // 24-hour clock and gives 14.
                pattern = "hh";
                break;
            case "TIME_BASE_5":
                pattern = "HH";
                break;
            case "TIME_BASE_6":
                pattern = "mm";
                break;
            case "TIME_BASE_7":
                pattern = "ss";
                break;
            case "TIME_BASE_8":
                pattern = "a";
                // TIME_BASE_8 and TIME_BASE_9 both produce the English AM or PM marker.
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_9":
                pattern = "a";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_10":
                pattern = "E";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_11":
                // Builds the uppercase English short month, so Mar becomes MAR. The pattern stays
                // null, so the result is not formatted again below.
                Locale localeTmp = Locale.ENGLISH;
                SimpleDateFormat format2 = new SimpleDateFormat("MMM", localeTmp);
                String mThisMonthStr = format2.format(date);
                returnTimeStr = mThisMonthStr.toUpperCase(Locale.US);
                break;
            case "TIME_BASE_12":
                pattern = "yyyy/MM/dd";
                break;
            case "TIME_BASE_13":
                pattern = "yyyy.MM.dd";
                break;
            case "TIME_BASE_14":
                pattern = "yyyy MM dd";
                break;
            case "TIME_BASE_15":
                pattern = "yy MM dd";
                break;
            case "TIME_BASE_16":
                pattern = "MM/dd/yyyy";
                break;
            case "TIME_BASE_17":
                pattern = "yyyy-MM-dd HH:mm";
                break;
            case "TIME_BASE_18":
                pattern = "a HH:mm MMM dd yyyy";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_19":
                pattern = "HH:mm";
                break;
            case "TIME_BASE_20":
                pattern = "hh:mm a";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_21":
                // Returns at once rather than breaking. At 14:05:09 the pattern gives PM02:05:09,
                // which becomes P.M.02:05:09.
                returnTimeStr = new SimpleDateFormat(
                        "ahh:mm:ss", Locale.ENGLISH)
                        .format(date).replace("AM", "A.M.").replace("PM", "P.M.");
                return returnTimeStr;
            case "TIME_BASE_22":
                pattern = "MMM dd yyyy";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_23":
                pattern = "EEEE HH:mm:ss";
                locale = Locale.ENGLISH;
                break;
            case "TIME_BASE_24":
                pattern = "yyyy-MM-dd";
                try
                {
                    // The CalendarDate text replaces the pattern; if building or converting it
                    // throws, yyyy-MM-dd remains.
                    CalendarDate todayCal = new CalendarDate(Calendar.getInstance());
                    pattern = todayCal.toString();
                } catch (Exception e)
                {
                    // keep the default pattern
                }
                break;
            case "TIME_BASE_25":
                // The Chinese month name is not made of ASCII letters, so SimpleDateFormat copies
                // it literally. In March this yields the pattern 三月 dd, which formats to something
                // like 三月 05.
                String basicDateStr = getChineseMonthName(date);
                pattern = String.format(locale, "%s dd", basicDateStr);
                break;
            default:
                break;
        }
        // A null pattern means either the key was unknown or the text was built above.
        // returnTimeStr is then returned as set, which is null for unknown keys.
        if (null != pattern)
        {
            returnTimeStr = new SimpleDateFormat(pattern, locale).format(date);
        }
        return returnTimeStr;
    }
}

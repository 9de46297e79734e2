/*
 * Returns the current Unix time in seconds. The Calendar's time zone does not change the epoch
 * value, and any exception falls back to the system clock.
 */
package com.renvozo.mtlab.hmacsha;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
  public static long getTime() {
    long time;
    try {
      Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("Asia/Beijing"));
      time = ca.getTimeInMillis() / 1000;
    } catch (Exception e) {
      e.printStackTrace();
      time = System.currentTimeMillis() / 1000;
    }
    return time;
  }
}

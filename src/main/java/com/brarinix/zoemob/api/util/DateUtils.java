/*
 * Converts calendar days and millisecond clock values to whole-second int timestamps used across
 * the data layer.
 */
package com.brarinix.zoemob.api.util;

import java.util.Calendar;

/**
 * Timestamps of the data layer are seconds since the epoch, as int.
 */
public final class DateUtils {

  private DateUtils() {
  }

  /**
   * Midnight of the given day, in the calendar's own time zone.
   */
  public static int getStartOfDay(Calendar day) {
    // Cloned so that the caller's Calendar keeps its time.
    Calendar start = (Calendar) day.clone();
    start.set(Calendar.HOUR_OF_DAY, 0);
    start.set(Calendar.MINUTE, 0);
    start.set(Calendar.SECOND, 0);
    start.set(Calendar.MILLISECOND, 0);
    return toTimestamp(start.getTimeInMillis());
  }

  public static int currentTimestamp() {
    return toTimestamp(System.currentTimeMillis());
  }

  public static int toTimestamp(long millis) {
    // Division truncates, e.g. 1999 ms gives 1.
    return (int) (millis / 1000L);
  }
}

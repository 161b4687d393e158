package com.obrilix.properly.Misc;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for showing a 24-hour time on a 12-hour clock and for replacing the time or the date
 * part of a Date. Hours of 24 and above wrap to the next day, e.g. 25 shows as 1 AM.
 */
public class TimeProcessing {

    /**
     * 0 and 12 give 12, 13 gives 1, 25 gives 1.
     */
    public static int normalizeHour(int hour) {
        int normalized = hour % 12;
        return normalized == 0 ? 12 : normalized;
    }

    /**
     * Two digits, e.g. 5 gives "05".
     */
    public static String getMinuteByMin(int minute) {
        return minute < 10 ? "0" + minute : String.valueOf(minute);
    }

    public static String getAmPmByHour(int hour) {
        return hour % 24 < 12 ? "AM" : "PM";
    }

    /**
     * Returns a new Date with the hour and minute replaced and seconds and milliseconds set to 0.
     * The calendar is lenient, so an hour of 24 or 25 rolls into the next day.
     */
    public static Date setTime(Date date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns a new Date with year, month (0-based) and day replaced and the time of day kept.
     */
    public static Date setDate(Date date, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}

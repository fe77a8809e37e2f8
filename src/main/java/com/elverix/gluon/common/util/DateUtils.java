/*
 * Formats and classifies timestamps in the default time zone with shared static SimpleDateFormat
 * instances. formatRelativeDate labels a time "Today" through isSameDay, "Yesterday" through
 * isYesterday, and otherwise prints it as yyyy-MM-dd.
 */
package com.elverix.gluon.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat fullTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Compares day strings, so any time in the current calendar day, including later today, counts
     * as the same day.
     */
    public static boolean isSameDay(long time) {
        Date date = new Date();
        date.setTime(time);
        return dateFormat.format(new Date()).equals(dateFormat.format(date));
    }

    public static boolean isYesterday(long time) {
        try {
            SimpleDateFormat simpleDateFormat = dateFormat;
            // Formatting today's date and parsing it back truncates the current time to local
            // midnight.
            Date parse = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            // one calendar day before today's midnight, so 23- and 25-hour days are counted in full
            Calendar start = Calendar.getInstance();
            start.setTime(parse);
            start.add(Calendar.DAY_OF_MONTH, -1);
            // Yesterday is the half-open range from yesterday's midnight up to today's; 23:59
            // yesterday matches, and 00:00 today does not.
            if (time >= parse.getTime() || time < start.getTimeInMillis()) {
                return false;
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String formatTime(long time) {
        return timeFormat.format(new Date(time));
    }

    public static String formatDate(long time) {
        return dateFormat.format(new Date(time));
    }

    public static String getCurrentDate() {
        return dateFormat.format(new Date());
    }

    public static String getCurrentDateTime() {
        return dateTimeFormat.format(new Date());
    }

    /**
     * Today is checked before Yesterday; older dates and dates after today fall back to
     * yyyy-MM-dd.
     */
    public static String formatRelativeDate(long time) {
        if (isSameDay(time)) {
            return "Today";
        }
        if (isYesterday(time)) {
            return "Yesterday";
        }
        return dateFormat.format(new Date(time));
    }
}

/*
 * Formats a duration in seconds as hours, minutes and seconds, each padded to two digits and
 * joined by the separator; formatLevel prefixes a level with "Lv ".
 */
package com.elverix.gluon.common.util;

public final class TimeFormatUtils {
    public static String formatDuration(long totalSeconds, String separator) {
        String result;
        long hours = totalSeconds / 3600;
        long rest = totalSeconds % 3600;
        long minutes = rest / 60;
        long seconds = rest % 60;
        // For example, 3725 seconds with ":" give 01:02:05, and hours above 99 print in full, as
        // in 100:00:00.
        if (hours > 0) {
            if (hours > 9) {
                result = hours + separator;
            } else {
                result = "0" + hours + separator;
            }
        } else {
            result = "00" + separator;
        }
        if (minutes > 9) {
            result = result + minutes + separator;
        } else {
            result = result + "0" + minutes + separator;
        }
        if (seconds > 9) {
            return result + seconds;
        }
        return result + "0" + seconds;
    }

    public static String formatLevel(int level) {
        return "Lv " + level;
    }
}

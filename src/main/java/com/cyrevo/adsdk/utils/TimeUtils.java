/*
 * Formats the default time zone's offset as a GMT string.
 */
package com.cyrevo.adsdk.utils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * The default time zone's current offset, such as "GMT+08:00" or "GMT-03:30".
     */
    public static String getCurrentTimeZone() {
        // The offset includes any daylight saving now in effect; dividing by 60000 gives minutes,
        // so -12600000 ms is -210 minutes and prints as GMT-03:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken first so that / and % work on a positive value: 210 gives 03 and 30.
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}

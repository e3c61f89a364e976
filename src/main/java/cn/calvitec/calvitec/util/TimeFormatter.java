/*
 * Formats millisecond times as zero-padded minutes-and-seconds labels.
 */
package cn.calvitec.calvitec.util;

import java.util.Locale;

public class TimeFormatter {
    /** Milliseconds as minutes and seconds: 75000 gives "01:15". */
    public static String formatMinuteSecond(int ms) {
        int seconds = ms / 1000;
        // Minutes are not wrapped into hours, so 3600000 gives "60:00", and leftover milliseconds
        // are dropped.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

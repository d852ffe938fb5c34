/*
 * Formats seconds as zero-padded minutes:seconds, e.g. 75 becomes "01:15" and 3725 becomes
 * "62:05".
 */
package com.calsator.libs.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * 秒数转成 mm:ss
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

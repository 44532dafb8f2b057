/*
 * Formats seconds as text: a clock time, a duration in its two largest units, or a duration in
 * chosen units. The unit letters and their lengths in seconds are two parallel arrays indexed
 * together. Months count as 30 days and years as 365 days.
 */
package com.ixrefen.scienceengine.app.utils;

/**
 * Text forms of times and durations.
 */
public class Format {
    private static final String UNITS = "YMDhms";
    private static final long[] UNIT_SECONDS = {365 * 24 * 3600L, 30 * 24 * 3600L, 24 * 3600L, 3600L, 60L, 1L};

    /**
     * A clock time: "m:ss", or "h:mm:ss" from an hour on. e.g. 75 gives "1:15".
     */
    public static String formatTime(float seconds) {
        long s = (long) seconds;
        // Example: 3725 seconds gives h=1, m=2, sec=5, shown as "1:02:05". Under an hour only
        // minutes and seconds show.
        long h = s / 3600, m = (s / 60) % 60, sec = s % 60;
        String ss = (sec < 10 ? "0" : "") + sec;
        if (h > 0) {
            return h + ":" + (m < 10 ? "0" : "") + m + ":" + ss;
        }
        return m + ":" + ss;
    }

    /**
     * A duration in its two largest units, e.g. 90061 gives "1D 1h", 125 gives "2m 5s".
     * A negative duration (a count down) keeps its sign: -30 gives "-30s".
     */
    public static String toDuration(long seconds) {
        String sign = seconds < 0 ? "-" : "";
        long s = Math.abs(seconds);
        StringBuilder b = new StringBuilder();
        int parts = 0;
        // Starts at index 2 (days), so years and months are never used. It stops after two units,
        // counted from the first non-zero one.
        for (int i = 2; i < UNITS.length() && parts < 2; i++) {
            long count = s / UNIT_SECONDS[i];
            s -= count * UNIT_SECONDS[i];
            // A zero unit after the first shown one still uses up a place. Example: 86405 gives
            // "1D", because the zero hours count as the second unit and the 5 s are dropped.
            if (count > 0 || (parts > 0)) {
                if (count > 0) {
                    if (b.length() > 0) b.append(' ');
                    b.append(count).append(UNITS.charAt(i));
                }
                parts++;
            }
        }
        if (b.length() == 0) b.append("0s");
        return sign + b;
    }

    /**
     * A duration in only the given units (a subset of "YMDhms", largest first), the non-zero
     * ones joined by the separator; e.g. (90061, " ", "Dh") gives "1D 1h", (90061, "", "D") gives
     * "1D". A duration shorter than the smallest given unit gives 0 of it.
     */
    public static String toOnlyDuration(long seconds, String separator, String units) {
        long s = Math.abs(seconds);
        StringBuilder b = new StringBuilder();
        char smallest = 0;
        for (int i = 0; i < UNITS.length(); i++) {
            char unit = UNITS.charAt(i);
            // Letters not in UNITS are ignored. The order given does not matter, since the loop
            // always runs from largest to smallest.
            if (units.indexOf(unit) == -1) continue;
            smallest = unit;
            long count = s / UNIT_SECONDS[i];
            // Whatever is left under the smallest unit asked for is dropped. Example: (125, " ",
            // "m") gives "2m".
            s -= count * UNIT_SECONDS[i];
            if (count > 0) {
                if (b.length() > 0) b.append(separator);
                b.append(count).append(unit);
            }
        }
        // A duration with nothing to show becomes 0 of the smallest unit asked for. If no known
        // unit was given, the body is empty.
        if (b.length() == 0 && smallest != 0) b.append(0).append(smallest);
        return (seconds < 0 ? "-" : "") + b;
    }
}

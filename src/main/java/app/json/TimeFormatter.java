/*
 * Pads values below 10 with a leading zero, so 7 gives "07" and 42 stays "42".
 */
package app.json;

public final class TimeFormatter {
    public static final String formatTwoDigits(long value) {
        return value >= 10L ? String.valueOf(value) : "0" + value;
    }
}

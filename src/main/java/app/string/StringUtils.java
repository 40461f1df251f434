/*
 * Joins two strings with the + operator and returns the result.
 */
package app.string;

public final class StringUtils {
    public static String concat(String s, String other) {
        return s + other;
    }
}

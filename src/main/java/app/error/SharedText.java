/*
 * Holds one mutable static string, null until some code assigns it.
 */
package app.error;

public final class SharedText {
    public static String text;
}

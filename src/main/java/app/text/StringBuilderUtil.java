/*
 * Returns a new StringBuilder that already holds the given starting text.
 */
package app.text;

public final class StringBuilderUtil {

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder().append(s);
    }
}

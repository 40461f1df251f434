/*
 * Two shared patterns: runs of one or more '<' characters, and carriage-return line breaks.
 */
package app.date;

import kotlin.text.Regex;

public final class RegexPatterns {
    public static final RegexPatterns INSTANCE = new RegexPatterns();

    public static final Regex ANGLE_BRACKETS = new Regex("(<)+");

    public static final Regex NEWLINE = new Regex("(\n\r)|(\r)");

}

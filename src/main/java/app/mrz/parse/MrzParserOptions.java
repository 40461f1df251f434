/*
 * Immutable parser settings holding a single lenient flag, with value-based equality, hashing and
 * text form.
 */
package app.mrz.parse;

import app.text.StringBuilderUtil;

public final class MrzParserOptions {
    public final boolean lenient;

    public MrzParserOptions(boolean lenient) {
        this.lenient = lenient;
    }

    /**
     * If bit 1 of the mask is set, lenient is forced to false whatever was passed, so (true, 1)
     * gives false and (true, 0) gives true.
     */
    public MrzParserOptions(boolean lenient, int mask) {
        this((mask & 1) != 0 ? false : lenient);
    }

    /**
     * Passing mask 1 makes the default options non-lenient.
     */
    public MrzParserOptions() {
        this(false, 1);
    }

    @Override
    public String toString() {
        return StringBuilderUtil.startBuilder("MrzParserOptions(lenient=").append(lenient).append(')').toString();
    }

    @Override
    public int hashCode() {
        // The hash is 1 or 0 depending on lenient, which matches equals because that flag is the
        // only compared field.
        return lenient ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MrzParserOptions)) {
            return false;
        }
        MrzParserOptions other = (MrzParserOptions) o;
        if (lenient != other.lenient) {
            return false;
        }
        return true;
    }
}

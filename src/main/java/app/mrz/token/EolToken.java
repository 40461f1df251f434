/*
 * A Matcher built with a null argument whose match returns null for every character; it prints as
 * EOL.
 */
package app.mrz.token;

import app.match.MatchResult;
import app.match.Matcher;

public final class EolToken extends Matcher {
    public EolToken() {
        super(null);
    }

    @Override
    public MatchResult match(char c) {
        return null;
    }

    @Override
    public String toString() {
        return "EOL";
    }
}

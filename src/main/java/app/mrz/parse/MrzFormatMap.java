/*
 * Builds the ordinal-to-case table once when the class loads; case numbers start at 1, so a slot
 * left unset reads 0.
 */
package app.mrz.parse;

import app.mrz.MrzFormat;

// Maps MrzFormat ordinals to switch case numbers.
public final class MrzFormatMap {
    public static final int[] switchCaseByOrdinal;

    static {
        int[] map = new int[MrzFormat.values().length];
        map[0] = 1;
        map[1] = 2;
        map[2] = 3;
        // MRVB, ordinal 4, gets case 4, and MRVA, ordinal 3, gets case 5.
        map[4] = 4;
        map[3] = 5;
        map[5] = 6;
        switchCaseByOrdinal = map;
    }
}

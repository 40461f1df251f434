/*
 * Machine-readable zone layouts, each with its line count, characters per line and prefix; for
 * example, TD1 has three lines of 30 characters.
 */
package app.mrz;

public enum MrzFormat {
    TD1(3, 30, ""),
    TD2(2, 36, ""),
    TD3(2, 44, ""),
    MRVA(2, 44, "V"),
    MRVB(2, 36, "V"),
    FRENCH_ID(2, 36, "IDFRA");

    public final int lineCount;
    public final int lineLength;
    public final String prefix;

    MrzFormat(int lineCount, int lineLength, String prefix) {
        this.lineCount = lineCount;
        this.lineLength = lineLength;
        this.prefix = prefix;
    }
}

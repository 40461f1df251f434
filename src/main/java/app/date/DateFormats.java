/*
 * Shares two yyMMdd date formats in the US locale, both built once when the class loads.
 */
package app.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateFormats {
    public static final DateFormats INSTANCE = new DateFormats();

    public static final SimpleDateFormat parser;

    public static final SimpleDateFormat formatter;

    static {
        parser = new SimpleDateFormat("yyMMdd", Locale.US);
        Calendar defaultStartDate = Calendar.getInstance();
        // A two-digit year window that starts 100 years back puts every parsed yy value within the
        // past century, so a year later than today's reads as a century earlier.
        defaultStartDate.add(Calendar.YEAR, -100);
        parser.set2DigitYearStart(defaultStartDate.getTime());
        formatter = new SimpleDateFormat("yyMMdd", Locale.US);
    }
}

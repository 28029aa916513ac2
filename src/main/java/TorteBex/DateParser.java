package TorteBex;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Parses date and date-time text in the usual US and ISO forms.
 */
public class DateParser {
    /**
     * Order matters: longer forms come first, so a shorter prefix pattern never wins on text it
     * only partly matches.
     */
    private static final String[] PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "M/d/yyyy h:mm:ss a", "M/d/yyyy h:mm a", "M/d/yyyy H:mm:ss",
        "M/d/yyyy H:mm", "M/d/yyyy", "yyyy/M/d H:mm:ss", "yyyy/M/d", "d-MMM-yyyy", "d MMM yyyy", "MMM d, yyyy",
        "MMMM d, yyyy", "d-MMM-yy", "EEE MMM dd HH:mm:ss zzz yyyy", "h:mm:ss a", "h:mm a", "H:mm:ss", "H:mm"
    };

    /** A parsed date. */
    public static class ParsedDate extends Date {
        ParsedDate(long time) {
            super(time);
        }

        /**
         * Returns a plain Date, not the ParsedDate subclass.
         */
        public Date toDate() {
            return new Date(getTime());
        }
    }

    /** Parses the text, throwing IllegalArgumentException when it is no date. */
    public static ParsedDate parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No date text.");
        }
        String s = text.trim();
        for (String p : PATTERNS) {
            // A new formatter per try, because SimpleDateFormat holds state; Locale.US fixes
            // month, weekday and AM/PM names.
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            // Strict parsing rejects impossible dates such as 2/30/2024 instead of rolling them
            // over.
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            // The whole trimmed text must be consumed; trailing characters make the pattern fail.
            if (d != null && pos.getIndex() == s.length()) {
                // The time-only patterns are the only ones that start with h or H.
                if (p.startsWith("h") || p.startsWith("H")) {
                    // a time alone is a time of 1899-12-31, i.e. the fraction of serial 0
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    c.set(1899, Calendar.DECEMBER, 31);
                    d = c.getTime();
                }
                return new ParsedDate(d.getTime());
            }
        }
        throw new IllegalArgumentException("Invalid date: " + text);
    }
}

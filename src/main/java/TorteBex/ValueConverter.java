package TorteBex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Conversions between the values of formulas: numbers (Double), text, booleans, dates and errors.
 * The boolean argument of the conversions is the workbook's 1904 date system flag. Excel serials
 * count days from 1900-01-01 (serial 1, with Excel's 1900-02-29) or from 1904-01-01 (serial 0).
 */
public class ValueConverter {
    /**
     * Plain decimals with an optional sign and exponent, such as "1.", ".5" or "-2e3"; thousands
     * separators are not accepted.
     */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    /**
     * Day 0 is 1899-12-30, so serial 61 is 1900-03-01, and serials below 61 are shifted for
     * Excel's 1900-02-29.
     */
    private static final long BASE_1900 = LocalDate.of(1899, 12, 30).toEpochDay();
    private static final long BASE_1904 = LocalDate.of(1904, 1, 1).toEpochDay();

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Excel's "General" text of a value. */
    public static String toText(Object value) {
        value = single(value);
        // Empty and blank values read as "", not "0".
        if (value == null || value == ErrorValue.EMPTY || value == ErrorValue.BLANK) {
            return "";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
        }
        if (value instanceof ErrorValue) {
            return ((ErrorValue) value).getMessage();
        }
        if (value instanceof Date) {
            double[] d = new double[1];
            // Dates print as their 1900-system serial whatever the workbook uses, and a date that
            // fails to convert prints "0".
            toSerialNumber((Date) value, d, false);
            return formatNumber(d[0]);
        }
        if (value instanceof Number) {
            return formatNumber(((Number) value).doubleValue());
        }
        return value.toString();
    }

    /** A number as Excel shows it in General format: "3", "0.5", "1E+20". */
    public static String formatNumber(double d) {
        // Whole numbers below 1e15 print with no decimal point, so 3.0 gives "3", and the bound
        // also keeps infinities out of the long cast.
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return ErrorValue.NUM.getMessage();
        }
        // Rounding to 15 significant digits makes 0.1 + 0.2 print as "0.3".
        BigDecimal bd = new BigDecimal(d).round(new MathContext(15)).stripTrailingZeros();
        // Very large or very small magnitudes switch to scientific form: 1e20 gives "1E+20" and
        // 1.5e-10 gives "1.5E-10".
        if (Math.abs(d) >= 1e15 || Math.abs(d) < 1e-9) {
            String s = String.format("%.14E", d);
            String mant = s.substring(0, s.indexOf('E')).replaceAll("\\.?0+$", "");
            int exp = Integer.parseInt(s.substring(s.indexOf('E') + 1));
            return mant + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
        }
        return bd.toPlainString();
    }

    public static boolean toDouble(Object value, double[] out, boolean date1904) {
        value = single(value);
        // Null and EMPTY read as 0 and the conversion succeeds.
        if (value == null || value == ErrorValue.EMPTY) {
            out[0] = 0;
            return true;
        }
        if (value instanceof Number) {
            out[0] = ((Number) value).doubleValue();
            return true;
        }
        if (value instanceof Boolean) {
            out[0] = ((Boolean) value).booleanValue() ? 1 : 0;
            return true;
        }
        if (value instanceof Date) {
            return toSerialNumber((Date) value, out, date1904);
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Trimmed text parses only when it is a plain number, and "50%" gives 0.5.
            if (NUMBER.matcher(s).matches()) {
                out[0] = Double.parseDouble(s);
                return true;
            }
            if (s.endsWith("%") && NUMBER.matcher(s.substring(0, s.length() - 1).trim()).matches()) {
                out[0] = Double.parseDouble(s.substring(0, s.length() - 1).trim()) / 100;
                return true;
            }
            // Any other text is tried as a date and gives its serial, while empty text fails.
            try {
                return s.length() > 0 && toSerialNumber(DateParser.parse(s), out, date1904);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean tryGetNumber(Object value, double[] out, boolean date1904) {
        return toDouble(value, out, date1904);
    }

    public static boolean toNumber(Object value, double[] out, boolean date1904) {
        return toDouble(value, out, date1904);
    }

    /** Converts to a whole number, dropping the fraction. */
    public static boolean toInteger(Object value, int[] out, boolean date1904) {
        double[] d = new double[1];
        if (!toDouble(value, d, date1904)) {
            return false;
        }
        // The cast truncates toward zero, so -2.7 gives -2, and values beyond the int range clamp
        // to its limits.
        out[0] = (int) d[0];
        return true;
    }

    /** A serial (or a Date, or with parseText date text) to a Date. */
    public static boolean toDate(Object value, Date[] out, boolean date1904, boolean parseText) {
        value = single(value);
        if (value instanceof Date) {
            out[0] = (Date) value;
            return true;
        }
        if (value instanceof String && parseText) {
            String s = ((String) value).trim();
            // With parseText, numeric text is not parsed as date text but falls through and is
            // read as a serial.
            if (!NUMBER.matcher(s).matches()) {
                try {
                    out[0] = DateParser.parse(s).toDate();
                    return true;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
        }
        // Without parseText, only numeric text may become a date.
        if (value instanceof String && !parseText && !NUMBER.matcher(((String) value).trim()).matches()) {
            return false;
        }
        double[] d = new double[1];
        // 2958466 would be 10000-01-01 in the 1900 system, so 9999-12-31 is the last day accepted.
        if (!toDouble(value, d, date1904) || d[0] < 0 || d[0] >= 2958466) {
            return false;
        }
        // floor keeps the day and the fraction becomes milliseconds into that day, so 1.5 is noon
        // on 1900-01-01.
        long days = (long) Math.floor(d[0]);
        long millis = Math.round((d[0] - days) * 86400000.0);
        LocalDate day;
        if (date1904) {
            day = LocalDate.ofEpochDay(BASE_1904 + days);
        } else {
            // Serials 1 to 60 move one day forward for the fictitious 1900-02-29. So serials 60
            // and 61 both give 1900-03-01, and 0 gives 1899-12-31.
            day = LocalDate.ofEpochDay(BASE_1900 + days + (days < 61 ? 1 : 0));
        }
        // The Date is built in the default time zone, so the serial stands for local wall-clock
        // time.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // When rounding gives 86400000 ms, adding them carries over into the next day.
        cal.add(Calendar.MILLISECOND, (int) millis);
        out[0] = cal.getTime();
        return true;
    }

    public static boolean convertToDate(Object value, Date[] out, boolean date1904, boolean parseText) {
        return toDate(value, out, date1904, parseText);
    }

    /** A Date (local time) to its Excel serial. */
    public static boolean toSerialNumber(Date date, double[] out, boolean date1904) {
        if (date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only the local calendar fields are used, so the local date counts, not the UTC instant.
        long epochDay = LocalDate.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).toEpochDay();
        long days;
        if (date1904) {
            days = epochDay - BASE_1904;
        } else {
            days = epochDay - BASE_1900;
            // Dates before 1900-03-01 lose one day, the reverse of the shift in toDate, so
            // 1900-02-28 gives 59.
            if (days < 61) {
                days--;
            }
        }
        // Dates before 1899-12-31 (1900 system) or before 1904-01-01 (1904 system) fail.
        if (days < 0) {
            return false;
        }
        // The time of day becomes a fraction of a day, so 18:00 gives 0.75.
        double fraction = (((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND)) * 1000
                + cal.get(Calendar.MILLISECOND)) / 86400000.0;
        out[0] = days + fraction;
        return true;
    }

    public static Object fromNumber(double d) {
        return toNumberValue(d);
    }

    public static Object fromDouble(double d) {
        return toNumberValue(d);
    }

    public static Object toNumberValue(double d) {
        // NaN and infinities become the NUM error value instead of a number.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return ErrorValue.NUM;
        }
        return Double.valueOf(d);
    }

    /** A one-cell array stands for its value. */
    private static Object single(Object value) {
        // Only a one-element array is unwrapped, and larger arrays pass through as they are.
        if (value instanceof ArrayValue && ((ArrayValue) value).size() == 1) {
            Object[] v = ((ArrayValue) value).getValues(false);
            return v.length > 0 ? v[0] : null;
        }
        return value;
    }
}

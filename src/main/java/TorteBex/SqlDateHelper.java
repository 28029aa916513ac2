package TorteBex;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The date helper of the SQL date functions: reads date text (yyyy-MM-dd[ HH:mm[:ss[.fff]]],
 * M/d/yyyy [h:mm[:ss] [AM|PM]] or a time alone, on 1900-01-01), writes dates back as
 * yyyy-MM-dd[ HH:mm:ss[.fff]], and names the date parts. As a formatter it gives the year.
 */
public class SqlDateHelper {
	/**
	 * The fraction may have up to 9 digits, which is nanosecond precision.
	 */
	private static final String TIME = "(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?";
	private static final Pattern ISO = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]" + TIME + ")?\\s*(?:Z|[+-]\\d{2}:?\\d{2})?");
	private static final Pattern US = Pattern.compile(
			"(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+" + TIME + "\\s*([AaPp][Mm])?)?");
	private static final Pattern TIME_ONLY = Pattern.compile(TIME + "\\s*([AaPp][Mm])?");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * The year of a date text, as YEAR gives it.
	 */
	public String format(String dateText, String[] args) throws ExcelCheckedException {
		if (dateText == null) {
			return null;
		}
		return "" + parse("YEAR", dateText).getYear();
	}

	/**
	 * The date and time of a text, or null when it is not a date.
	 */
	public static LocalDateTime tryParse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		// Values out of range, such as month 13 or 25:00, raise DateTimeException and yield null
		// rather than an error.
		try {
			Matcher m = ISO.matcher(text);
			if (m.matches()) {
				return at(m, 1, 2, 3, 4, 0);
			}
			m = US.matcher(text);
			if (m.matches()) {
				return at(m, 3, 1, 2, 4, 8);
			}
			m = TIME_ONLY.matcher(text);
			if (m.matches()) {
				return at(m, 0, 0, 0, 1, 5);
			}
		} catch (DateTimeException e) {
			return null;
		}
		return null;
	}

	/**
	 * The group numbers depend on the pattern. The time groups start at t: hour, minute, second,
	 * fraction. A missing time gives midnight.
	 */
	private static LocalDateTime at(Matcher m, int y, int mo, int d, int t, int ampm) {
		LocalDate date = (y == 0) ? LocalDate.of(1900, 1, 1) : LocalDate.of(num(m, y), num(m, mo), num(m, d));
		int hour = num(m, t);
		if (ampm > 0 && m.group(ampm) != null) {
			if (hour < 1 || hour > 12) {
				throw new DateTimeException(m.group());
			}
			// Example: 12 AM becomes 0, 12 PM stays 12, and 1 PM becomes 13.
			hour = hour % 12 + (m.group(ampm).equalsIgnoreCase("pm") ? 12 : 0);
		}
		String frac = m.group(t + 3);
		// The fraction is padded on the right to 9 digits: "5" gives 500000000 ns and "123" gives
		// 123000000 ns.
		int nanos = (frac == null) ? 0 : Integer.parseInt((frac + "00000000").substring(0, 9));
		return date.atTime(hour, num(m, t + 1), num(m, t + 2), nanos);
	}

	private static int num(Matcher m, int group) {
		String g = m.group(group);
		return (g == null) ? 0 : Integer.parseInt(g);
	}

	/**
	 * The date and time of a text; a text that is not a date is an error of the function.
	 */
	public static LocalDateTime parse(String fn, String text) throws ExcelCheckedException {
		LocalDateTime d = tryParse(text);
		if (d == null) {
			throw ErrorFactory.create(fn, "{0}: ''{1}'' is not a valid date.", new Object[] { fn, text });
		}
		return d;
	}

	/**
	 * Whether a date text has a time of day.
	 */
	public static boolean hasTime(String text) {
		// Any colon counts, whether or not the text is a valid date.
		return text != null && text.indexOf(':') >= 0;
	}

	public static String formatDate(LocalDate d) {
		return d.toString();
	}

	/**
	 * yyyy-MM-dd HH:mm:ss, with the milliseconds when there are any.
	 */
	public static String formatDateTime(LocalDateTime d) {
		String s = DATE_TIME.format(d);
		// Anything below a millisecond is dropped. Example: 1500000 ns is written as ".001".
		int ms = d.getNano() / 1000000;
		return (ms == 0) ? s : s + "." + String.format("%03d", ms);
	}

	/**
	 * The full name of a date part (year, quarter, month, dayofyear, day, week, weekday, hour,
	 * minute, second, millisecond) from its name or short form.
	 */
	public static String datePart(String fn, String part) throws ExcelCheckedException {
		String p = (part == null) ? "" : part.trim().toLowerCase();
		String[][] names = { { "year", "yy", "yyyy" }, { "quarter", "qq", "q" }, { "month", "mm", "m" },
				{ "dayofyear", "dy", "y" }, { "day", "dd", "d" }, { "week", "wk", "ww" }, { "weekday", "dw", "w" },
				{ "hour", "hh" }, { "minute", "mi", "n" }, { "second", "ss", "s" }, { "millisecond", "ms" } };
		// Lookup ignores case and surrounding spaces. Single letters are fixed by the table: "m"
		// is month, "y" is dayofyear and "n" is minute.
		for (String[] n : names) {
			for (String alias : n) {
				if (alias.equals(p)) {
					return n[0];
				}
			}
		}
		throw ErrorFactory.create(fn, "{0}: ''{1}'' is not a recognized datepart.", new Object[] { fn, part });
	}

	/**
	 * The number of a date part: weekday 1 is Sunday; week 1 is the week, from Sunday, that holds
	 * 1 January.
	 */
	public static int partValue(String part, LocalDateTime d) {
		switch (part) {
		case "year": return d.getYear();
		case "quarter": return (d.getMonthValue() - 1) / 3 + 1;
		case "month": return d.getMonthValue();
		case "dayofyear": return d.getDayOfYear();
		case "day": return d.getDayOfMonth();
		case "week":
			// Example: if 1 January is a Saturday, jan1 is 6, so 2 January falls in week (1+6)/7+1
			// = 2.
			int jan1 = d.withDayOfYear(1).getDayOfWeek().getValue() % 7;
			return (d.getDayOfYear() - 1 + jan1) / 7 + 1;
		// DayOfWeek counts Monday as 1 and Sunday as 7, so Sunday becomes 1 and Monday becomes 2.
		case "weekday": return d.getDayOfWeek().getValue() % 7 + 1;
		case "hour": return d.getHour();
		case "minute": return d.getMinute();
		case "second": return d.getSecond();
		// Any part not listed above gives milliseconds.
		default: return d.getNano() / 1000000;
		}
	}

	/**
	 * The name of a date part: months and weekdays by name, other parts as numbers.
	 */
	public static String partName(String part, LocalDateTime d) {
		if (part.equals("month")) {
			return d.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
		}
		if (part.equals("weekday")) {
			return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
		}
		return "" + partValue(part, d);
	}

	/**
	 * The integer arguments of a FROMPARTS function.
	 */
	public static int[] parts(String fn, String[] args) throws EncodingException {
		int[] p = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			p[i] = ScalarFunction.integer(fn, args[i]);
		}
		return p;
	}

	public static LocalDateTime dateTime(String fn, int y, int mo, int d, int h, int mi, int s, long nanos)
			throws ExcelCheckedException {
		try {
			// nanos is cast to int, so values above the int range wrap before they are checked.
			return LocalDateTime.of(y, mo, d, h, mi, s, (int) nanos);
		} catch (DateTimeException e) {
			throw ErrorFactory.create(fn, "{0}: cannot construct a date from the given parts.", new Object[] { fn });
		}
	}

	/**
	 * ".fff" with precision digits for fractions of a second, "" for precision 0.
	 */
	public static String fraction(String fn, int fractions, int precision) throws ExcelCheckedException {
		// The digits of fractions may not exceed precision, although precision 0 still accepts a
		// single digit. Example: 5 at precision 3 gives ".005", while 1234 at precision 3 is
		// refused.
		if (precision < 0 || precision > 7 || fractions < 0 || ("" + fractions).length() > Math.max(1, precision)) {
			throw ErrorFactory.create(fn, "{0}: the fractions do not fit the precision.", new Object[] { fn });
		}
		return (precision == 0) ? "" : "." + String.format("%0" + precision + "d", fractions);
	}
}

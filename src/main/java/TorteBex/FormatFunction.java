package TorteBex;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The function FORMAT: a number or date by a .NET-style format string, as far as java.text and
 * java.time can: the standard numeric formats C D E F G N P X with a precision, custom numeric
 * patterns (#,##0.00), the standard date formats d D t T f F g G M Y s u o and custom date
 * patterns (yyyy-MM-dd HH:mm:ss.fff tt, dddd, MMMM). The optional culture is a language tag.
 */
public class FormatFunction extends ScalarFunction {
	/**
	 * A standard format is one letter plus at most two precision digits, e.g. "N2" or "X08".
	 * Anything else is a custom pattern.
	 */
	private static final Pattern STANDARD = Pattern.compile("([CcDdEeFfGgNnPpXx])(\\d{0,2})");
	/**
	 * Parallel to DATE_PATTERNS: the letter's index picks the pattern, so both must keep the same
	 * order.
	 */
	private static final String DATE_FORMATS = "dDtTfFgGMmYysuoO";
	private static final String[] DATE_PATTERNS = { "M/d/yyyy", "dddd, MMMM d, yyyy", "h:mm tt", "h:mm:ss tt",
			"dddd, MMMM d, yyyy h:mm tt", "dddd, MMMM d, yyyy h:mm:ss tt", "M/d/yyyy h:mm tt", "M/d/yyyy h:mm:ss tt",
			"MMMM d", "MMMM d", "MMMM yyyy", "MMMM yyyy", "yyyy-MM-ddTHH:mm:ss", "yyyy-MM-dd HH:mm:ssZ",
			"yyyy-MM-ddTHH:mm:ss.fffffff", "yyyy-MM-ddTHH:mm:ss.fffffff" };

	public String getInfo() {
		return info("FORMAT(value, format [, culture])", "Returns the value formatted with the specified .NET-style format and optional culture.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("FORMAT", args, 2, 3);
		if (args[0] == null || args[1] == null)
			return null;
		// With no culture, or a null one, Locale.US is used.
		Locale locale = (args.length > 2 && args[2] != null) ? Locale.forLanguageTag(args[2]) : Locale.US;
		String f = args[1];
		try {
			double[] num = new double[1];
			// The number is tried first, so a value that parses both ways is formatted as a
			// number.
			if (NumberParser.tryParse(args[0], num))
				return formatNumber(num[0], f, locale);
			LocalDateTime d = SqlDateHelper.tryParse(args[0]);
			if (d == null)
				throw ErrorFactory.create("FORMAT", "FORMAT: ''{0}'' is neither a number nor a date.", new Object[] { args[0] });
			// Only a single-letter format is a standard date format; longer strings are custom
			// patterns.
			int i = (f.length() == 1) ? DATE_FORMATS.indexOf(f.charAt(0)) : -1;
			return DateTimeFormatter.ofPattern(datePattern(i >= 0 ? DATE_PATTERNS[i] : f), locale).format(d);
		} catch (IllegalArgumentException e) {
			throw ErrorFactory.create("FORMAT", "FORMAT: invalid format ''{0}''.", new Object[] { f });
		}
	}

	private static String formatNumber(double x, String f, Locale locale) throws EncodingException {
		Matcher m = STANDARD.matcher(f);
		if (!m.matches()) {
			DecimalFormat df = new DecimalFormat(f, DecimalFormatSymbols.getInstance(locale));
			// Custom patterns round half up, so 0.125 with "0.00" gives 0.13.
			df.setRoundingMode(RoundingMode.HALF_UP);
			return df.format(x);
		}
		char c = Character.toUpperCase(m.group(1).charAt(0));
		boolean given = m.group(2).length() > 0;
		int p = given ? Integer.parseInt(m.group(2)) : -1;
		NumberFormat nf;
		switch (c) {
		case 'D':
		case 'X':
			// D and X accept only whole values: 3.0 passes, 3.5 is an error.
			if (x != Math.rint(x))
				throw ErrorFactory.create("FORMAT", "FORMAT: the format ''{0}'' needs an integer.", new Object[] { f });
			long v = (long) x;
			// X of a negative value gives the 64-bit two's-complement hex, so -1 gives
			// ffffffffffffffff.
			String digits = (c == 'D') ? Long.toString(Math.abs(v)) : Long.toHexString(v);
			// Only an upper-case X upper-cases the digits; a lower-case x keeps them lower case.
			if (m.group(1).equals("X"))
				digits = digits.toUpperCase();
			// The precision pads with zeros on the left, before the sign is added, so D5 of -42
			// gives -00042.
			while (digits.length() < p)
				digits = "0" + digits;
			return (c == 'D' && v < 0) ? "-" + digits : digits;
		case 'E':
			String s = String.format(locale, "%." + (given ? p : 6) + "E", x);
			// .NET writes at least three exponent digits: 1.5E+003.
			s = s.replaceFirst("E([+-])(\\d\\d)$", "E$10$2");
			return m.group(1).equals("e") ? s.toLowerCase() : s;
		case 'G':
			// G without a precision, or G0, falls back to NameUtils.formatNumber.
			if (!given || p == 0)
				return NameUtils.formatNumber(x);
			// Rounds the exact binary value to p significant digits. G3 of 1234.5 gives 1230.
			return new BigDecimal(x).round(new MathContext(p, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString();
		case 'C':
			nf = NumberFormat.getCurrencyInstance(locale);
			break;
		case 'P':
			nf = NumberFormat.getPercentInstance(locale);
			break;
		default:
			nf = NumberFormat.getNumberInstance(locale);
			// Only F and N reach this case, and only N groups thousands.
			nf.setGroupingUsed(c == 'N');
		}
		// Without a precision, C, F, N and P show exactly two decimals, so P of 0.5 gives 50.00%.
		nf.setMinimumFractionDigits(given ? p : 2);
		nf.setMaximumFractionDigits(given ? p : 2);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		return nf.format(x);
	}

	/**
	 * A .NET custom date format as a java.time pattern; letters with no meaning and all other
	 * characters are kept as literal text.
	 */
	private static String datePattern(String f) {
		StringBuilder sb = new StringBuilder();
		StringBuilder lit = new StringBuilder();
		// Each step reads a run of one repeated character, so "yyyy" is handled as a unit.
		for (int i = 0; i < f.length(); ) {
			char c = f.charAt(i);
			int n = 1;
			while (i + n < f.length() && f.charAt(i + n) == c)
				n++;
			String java = null;
			switch (c) {
			case 'd': java = (n == 1) ? "d" : (n == 2) ? "dd" : (n == 3) ? "EEE" : "EEEE"; break;
			case 'M': java = (n <= 2) ? "M".repeat(n) : (n == 3) ? "MMM" : "MMMM"; break;
			// Only two year widths exist here: a run of one or two gives yy, and three or more
			// gives yyyy.
			case 'y': java = (n <= 2) ? "yy" : "yyyy"; break;
			// Runs longer than two are cut to two, so hhh becomes hh.
			case 'h': case 'H': case 'm': case 's': java = ("" + c).repeat(Math.min(n, 2)); break;
			// At most nine fraction digits are kept.
			case 'f': case 'F': java = "S".repeat(Math.min(n, 9)); break;
			// Both t and tt become the AM/PM marker.
			case 't': java = "a"; break;
			case 'g': java = "G"; break;
			case '\'': case '"':
				// Quoted text runs to the matching quote, or to the end of the format if the quote
				// is never closed.
				int end = f.indexOf(c, i + 1);
				end = (end < 0) ? f.length() : end;
				lit.append(f, i + 1, end);
				i = end + 1;
				continue;
			case '\\':
				// A backslash makes the next character literal; a trailing backslash adds nothing.
				n = Math.min(2, f.length() - i);
				lit.append(f, i + 1, i + n);
				i += n;
				continue;
			default:
				// Letters with no meaning here, and characters such as '-', ':' and 'T', become
				// literal text.
				lit.append(f, i, i + n);
				i += n;
				continue;
			}
			// Pending literal text is written before each field so that the order is kept.
			sb.append(literal(lit)).append(java);
			i += n;
		}
		return sb.append(literal(lit)).toString();
	}

	/**
	 * The literal text gathered so far, quoted for java.time, and empties it.
	 */
	private static String literal(StringBuilder lit) {
		// The text is quoted and its single quotes are doubled, so it's becomes 'it''s'.
		String s = (lit.length() == 0) ? "" : "'" + lit.toString().replace("'", "''") + "'";
		lit.setLength(0);
		return s;
	}
}

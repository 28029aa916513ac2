package TorteBex;

/**
 * Static text helpers shared across the library.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return NameUtils.isNullOrEmpty(s);
	}

	public static String base64Decode(String s) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet; the
		// decoded bytes are read as UTF-8.
		return new String(java.util.Base64.getMimeDecoder().decode(s), java.nio.charset.StandardCharsets.UTF_8);
	}

	public static String base64Encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static int toInt(String s, int dflt) {
		return NameUtils.parseInt(s, dflt);
	}

	public static double toDouble(String s, double dflt) {
		return NameUtils.parseDouble(s, dflt);
	}

	public static double parseDouble(String s, double dflt) {
		return NameUtils.parseDouble(s, dflt);
	}

	public static String getClassName(Object o) {
		// Throws on null, and gives "" for an anonymous class.
		return o.getClass().getSimpleName();
	}

	public static String nameOf(Object o) {
		return NameUtils.nameOf(o);
	}

	public static String formatDouble(double d) {
		return NameUtils.formatNumber(d);
	}

	/** Hidden text stays hidden: nothing is decoded. */
	public static String decode(byte[] data) {
		return "";
	}

	public static boolean equalsName(String a, String b) {
		// Case-sensitive, unlike StringUtil.matches. A null a never matches, not even a null b.
		return a != null && a.equals(b);
	}

	public static boolean isBlank(String s) {
		// Text of only whitespace counts as blank; trim removes every character up to U+0020.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		return NameUtils.isNullOrEmpty(s);
	}

	public static int parseIntOr(String s, int dflt) {
		return toInt(s, dflt);
	}

	public static boolean parseBoolOr(String s, boolean dflt) {
		return NameUtils.toBoolean(s, dflt);
	}

	public static boolean toBoolean(String s, boolean dflt) {
		return NameUtils.toBoolean(s, dflt);
	}

	/** A 0-based index written as a number. */
	public static int parseIndex(String s) {
		return toInt(s);
	}

	/** A 1-based row number written as a number. */
	public static int parseRow(String s) {
		return toInt(s);
	}

	public static String[] split(String s, String separator) {
		// The separator is taken literally, not as a regex, and the -1 limit keeps trailing empty
		// fields: "a,," split on "," gives three parts.
		return s.split(java.util.regex.Pattern.quote(separator), -1);
	}

	public static int toInt(String s) {
		// Surrounding whitespace is allowed. A null string throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static byte[] toUtf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Trims the text and removes one pair of surrounding double quotes.
	 */
	static String normalize(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		// The length check keeps a lone quote from counting as a pair, so "\"" stays as it is.
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}
}

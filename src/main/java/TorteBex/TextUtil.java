package TorteBex;

import java.nio.charset.StandardCharsets;

/**
 * Static text helpers.
 */
public class TextUtil {

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** Header lines as given, each ended by CRLF; null gives "". */
	public static String normalizeHeader(String header) {
		if (header == null || header.length() == 0) {
			return "";
		}
		// A lone CR also ends a line, so CRLF, CR and LF all split the same way.
		String text = header.replace("\r\n", "\n").replace('\r', '\n');
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\n")) {
			// Empty lines are dropped, so "a\r\n\r\nb" gives "a\r\nb\r\n".
			if (line.length() > 0) {
				sb.append(line).append("\r\n");
			}
		}
		return sb.toString();
	}

	/** The UTF-8 bytes of s. */
	public static byte[] toBytes(String s) {
		// Null gives an empty array.
		return nullToEmpty(s).getBytes(StandardCharsets.UTF_8);
	}

	/** One char per byte (ISO-8859-1), so a multi-byte character split between chunks survives. */
	public static String toText(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public static boolean isEmpty(String s) {
		return NameUtils.isNullOrEmpty(s);
	}

	public static int toInt(String s, int defaultValue) {
		return NameUtils.parseInt(s, defaultValue);
	}

	/**
	 * Splits at each separator, keeping empty and untrimmed parts.
	 */
	public static String[] split(String s, String separator) {
		return StringUtils.split(s, separator);
	}
}

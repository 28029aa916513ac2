package TorteBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for strings and byte arrays.
 */
public class ByteStreams {
	public static boolean isNullOrEmpty(String s) {
		return NameUtils.isNullOrEmpty(s);
	}

	/**
	 * Splits s at each occurrence of the literal separator; trim trims each piece and keepEmpty
	 * keeps empty pieces. A null or empty s gives an empty array.
	 */
	public static String[] split(String s, String separator, boolean trim, boolean keepEmpty) {
		List<String> parts = new ArrayList<String>();
		if (!isNullOrEmpty(s)) {
			int start = 0;
			// Uses <= so a trailing separator yields a last empty piece: "a," gives "a" and ""
			// with keepEmpty.
			while (start <= s.length()) {
				int end = s.indexOf(separator, start);
				if (end < 0)
					end = s.length();
				String part = s.substring(start, end);
				if (trim)
					part = part.trim();
				if (keepEmpty || part.length() > 0)
					parts.add(part);
				start = end + separator.length();
			}
		}
		return parts.toArray(new String[0]);
	}

	/** A copy of length bytes of b from offset. */
	public static byte[] slice(byte[] b, int offset, int length) {
		return java.util.Arrays.copyOfRange(b, offset, offset + length);
	}
}

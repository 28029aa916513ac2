package TorteBex;

class TextUtil {
	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Splits at each separator, keeping empty and untrimmed parts.
	 */
	static String[] split(String s, String separator) {
		return s.split(java.util.regex.Pattern.quote(separator), -1);
	}
}

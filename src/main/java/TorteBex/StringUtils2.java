package TorteBex;

class StringUtils2 {
	/**
	 * Trims the text and removes one pair of surrounding double quotes.
	 */
	static String normalize(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}
}

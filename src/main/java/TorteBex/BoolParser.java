package TorteBex;

class BoolParser {
	/**
	 * True for "true", "yes", "on" or "1" in any case; false for anything else and null.
	 */
	static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		// Trimmed first, so " Yes " counts as true.
		String v = value.trim().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
	}
}

package TorteBex;

/** String comparison helpers. */
class StringCompare {
	/** Equal ignoring case; two nulls match. */
	static boolean matches(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}

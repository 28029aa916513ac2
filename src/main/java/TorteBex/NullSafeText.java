package TorteBex;

class NullSafeText {
	static boolean equalsIgnoreCase(String a, String b) {
		// Two nulls are equal. Null and a non-null string are not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}

package TorteBex;

/**
 * Static substring helpers.
 */
public class Strings {
	public static String substring(String s, int begin, int end) {
		// Throws on a null string, an index outside 0..length, or a begin after end.
		return s.substring(begin, end);
	}

	public static String substringFrom(String s, int begin) {
		return s.substring(begin);
	}
}

package TorteBex;

/**
 * Static text helpers shared across the library.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}

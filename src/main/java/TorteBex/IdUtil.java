package TorteBex;

/**
 * Static helpers for ids.
 */
public class IdUtil {

	/**
	 * Text of at most maxLen characters: a shorter text as it is, a longer one folded, every
	 * character mixed into the position it falls on modulo maxLen, in digits and lower-case letters.
	 */
	public static String shorten(int maxLen, String s) {
		if (s.length() <= maxLen) {
			return s;
		}
		long[] mix = new long[maxLen];
		for (int i = 0; i < s.length(); i++) {
			// Adding the index makes a character mix differently at each place. Overflow of the
			// long just wraps.
			mix[i % maxLen] = mix[i % maxLen] * 31 + s.charAt(i) + i;
		}
		StringBuilder sb = new StringBuilder(maxLen);
		for (long m : mix) {
			// floorMod keeps a negative wrapped sum in 0..35, which is one digit or one lower-case
			// letter.
			sb.append(Character.forDigit((int) Math.floorMod(m, 36L), 36));
		}
		return sb.toString();
	}
}

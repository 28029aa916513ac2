package TorteBex;

/**
 * Reads the numeric arguments of the SQL functions.
 */
public class NumberParser {
	public static boolean tryParse(String text, double[] out) {
		if (text == null) {
			return false;
		}
		try {
			// Anything Double.parseDouble takes after trimming is accepted, including "NaN" and
			// "Infinity".
			out[0] = Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void reportError(String function, String value) throws EncodingException {
		// In MessageFormat a doubled quote prints one quote, so the value appears as 'value'.
		throw ErrorFactory.create(function, "{0}: the value ''{1}'' is not a number.", new Object[] { function, value });
	}
}

package TorteBex;

/**
 * The SQL scalar function TRIM.
 */
public class TrimFunction extends ScalarFunction {
	public String getInfo() {
		return info("TRIM(string [, characters])", "Removes the space character, or the given characters, from the start and end of a string.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("TRIM", args, 1, 2);
		if (hasNull(args))
			return null;
		// Each character of the second argument is trimmed on its own, not as a sequence, so "xy"
		// trims both x and y.
		String chars = (args.length > 1) ? args[1] : " ";
		String s = args[0];
		int b = 0, e = s.length();
		while (b < e && chars.indexOf(s.charAt(b)) >= 0)
			b++;
		// The e > b bound stops at b, so a string made only of trimmed characters gives "".
		while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0)
			e--;
		return s.substring(b, e);
	}
}

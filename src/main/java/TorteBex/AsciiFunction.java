package TorteBex;

/**
 * The SQL scalar function ASCII.
 */
public class AsciiFunction extends ScalarFunction {
	public String getInfo() {
		return info("ASCII(character_expression)", "Returns the character code of the leftmost character of a character expression.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ASCII", args, 1, 1);
		// An empty string also gives null; the result is the first UTF-16 unit, so "A" gives 65.
		if (args[0] == null || args[0].length() == 0)
			return null;
		return "" + (int) args[0].charAt(0);
	}
}

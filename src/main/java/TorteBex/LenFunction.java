package TorteBex;

/**
 * The SQL scalar function LEN.
 */
public class LenFunction extends ScalarFunction {
	public String getInfo() {
		return info("LEN(string_expression)", "Returns the number of characters of the specified string expression, excluding trailing spaces.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("LEN", args, 1, 1);
		if (args[0] == null)
			return null;
		int n = args[0].length();
		// Only trailing ordinary spaces are dropped. Leading spaces and tabs still count, so " a "
		// gives 2.
		while (n > 0 && args[0].charAt(n - 1) == ' ')
			n--;
		return "" + n;
	}
}

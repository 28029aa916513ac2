package TorteBex;

/**
 * The SQL scalar function NCHAR.
 */
public class NcharFunction extends ScalarFunction {
	public String getInfo() {
		return info("NCHAR(integer_expression)", "Returns the Unicode character with the specified integer code.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("NCHAR", args, 1, 1);
		// A NULL argument gives NULL rather than an error.
		if (args[0] == null)
			return null;
		int code = integer("NCHAR", args[0]);
		// Codes outside the Unicode range give NULL.
		if (code < 0 || code > Character.MAX_CODE_POINT)
			return null;
		// Codes above 65535 give a surrogate pair, e.g. 128512 gives a two-char string.
		return new String(Character.toChars(code));
	}
}

package TorteBex;

/**
 * The SQL scalar function UNICODE.
 */
public class UnicodeFunction extends ScalarFunction {
	public String getInfo() {
		return info("UNICODE(ncharacter_expression)", "Returns the Unicode code point of the first character of the input expression.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("UNICODE", args, 1, 1);
		// An empty string also gives NULL, since there is no first character.
		if (args[0] == null || args[0].length() == 0)
			return null;
		// codePointAt joins a surrogate pair, so a character outside the BMP gives its full code
		// point.
		return "" + args[0].codePointAt(0);
	}
}

package TorteBex;

/**
 * The SQL scalar function ENDSWITH.
 */
public class EndsWithFunction extends ScalarFunction {
	public String getInfo() {
		return info("ENDSWITH(string, substring)", "Returns true if the string ends with the specified suffix, false otherwise.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ENDSWITH", args, 2, 2);
		// Any NULL argument gives NULL. Matching is case-sensitive, and an empty suffix always
		// matches.
		if (hasNull(args))
			return null;
		return bool(args[0].endsWith(args[1]));
	}
}

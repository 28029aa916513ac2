package TorteBex;

/**
 * The SQL scalar function CONTAINS.
 */
public class ContainsFunction extends ScalarFunction {
	public String getInfo() {
		return info("CONTAINS(string, substring)", "Returns true if the string contains the specified substring, false otherwise.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("CONTAINS", args, 2, 2);
		// A null argument gives null, not false.
		if (hasNull(args))
			return null;
		// Case-sensitive; an empty substring always gives true.
		return bool(args[0].contains(args[1]));
	}
}

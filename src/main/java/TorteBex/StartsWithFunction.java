package TorteBex;

/**
 * The SQL scalar function STARTSWITH.
 */
public class StartsWithFunction extends ScalarFunction {
	public String getInfo() {
		return info("STARTSWITH(string, substring)", "Returns true if the string starts with the specified prefix, false otherwise.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("STARTSWITH", args, 2, 2);
		// Any null argument gives null.
		if (hasNull(args))
			return null;
		// The match is case-sensitive, and an empty prefix gives true.
		return bool(args[0].startsWith(args[1]));
	}
}

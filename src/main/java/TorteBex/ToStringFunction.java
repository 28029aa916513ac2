package TorteBex;

/**
 * The SQL scalar function TOSTRING.
 */
public class ToStringFunction extends ScalarFunction {
	public String getInfo() {
		return info("TOSTRING(value)", "Returns the value as a string.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("TOSTRING", args, 1, 1);
		// The argument passes through unchanged, so NULL stays null.
		return args[0];
	}
}

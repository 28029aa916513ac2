package TorteBex;

/**
 * The SQL scalar function REVERSE.
 */
public class ReverseFunction extends ScalarFunction {
	public String getInfo() {
		return info("REVERSE(string_expression)", "Returns the reverse order of a string value.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("REVERSE", args, 1, 1);
		// A null argument gives null, not an error; StringBuilder keeps surrogate pairs together.
		return (args[0] == null) ? null : new StringBuilder(args[0]).reverse().toString();
	}
}

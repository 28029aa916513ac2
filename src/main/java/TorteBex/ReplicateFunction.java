package TorteBex;

/**
 * The SQL scalar function REPLICATE.
 */
public class ReplicateFunction extends ScalarFunction {
	public String getInfo() {
		return info("REPLICATE(string_expression, integer_expression)", "Repeats a string value a specified number of times; a negative count gives NULL.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("REPLICATE", args, 2, 2);
		if (hasNull(args))
			return null;
		int n = integer("REPLICATE", args[1]);
		// A count of 0 gives "". Negative counts never reach String.repeat, which throws on them.
		return (n < 0) ? null : args[0].repeat(n);
	}
}

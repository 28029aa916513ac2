package TorteBex;

/**
 * The SQL scalar function CONCAT.
 */
public class ConcatFunction extends ScalarFunction {
	public String getInfo() {
		return info("CONCAT(string_value1, string_value2 [, string_valueN])", "Returns the string that results from joining two or more values; NULL values count as empty strings.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		// At least two arguments; -1 sets no upper limit.
		checkCount("CONCAT", args, 2, -1);
		StringBuilder sb = new StringBuilder();
		// Null arguments are skipped, so CONCAT of only nulls gives an empty string, not null.
		for (String a : args)
			if (a != null)
				sb.append(a);
		return sb.toString();
	}
}

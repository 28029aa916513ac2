package TorteBex;

/**
 * The SQL scalar function ISNULL.
 */
public class IsNullFunction extends ScalarFunction {
	public String getInfo() {
		return info("ISNULL(check_expression, replacement_value)", "Returns the replacement value when the expression is NULL, the expression otherwise.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ISNULL", args, 2, 2);
		// Only a null first argument is replaced. An empty string is returned as it is, and two
		// nulls give null.
		return (args[0] != null) ? args[0] : args[1];
	}
}

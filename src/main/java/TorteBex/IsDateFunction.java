package TorteBex;

/**
 * The SQL scalar function ISDATE.
 */
public class IsDateFunction extends ScalarFunction {
	public String getInfo() {
		return info("ISDATE(expression)", "Returns 1 if the expression is a valid date or time value, 0 otherwise.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ISDATE", args, 1, 1);
		// A NULL argument is passed to tryParse as it is and is not returned as NULL.
		return (SqlDateHelper.tryParse(args[0]) != null) ? "1" : "0";
	}
}

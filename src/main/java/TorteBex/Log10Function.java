package TorteBex;

/**
 * The SQL scalar function LOG10.
 */
public class Log10Function extends ScalarFunction {
	public String getInfo() {
		return info("LOG10(float_expression)", "Returns the base-10 logarithm of the specified float expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("LOG10", args, 1, 1);
		if (args[0] == null)
			return null;
		double x = number("LOG10", args[0]);
		// Math.log10 gives negative infinity for 0 and NaN for negatives before result sees the
		// value.
		return result("LOG10", Math.log10(x));
	}
}

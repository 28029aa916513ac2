package TorteBex;

/**
 * The SQL scalar function SQRT.
 */
public class SqrtFunction extends ScalarFunction {
	public String getInfo() {
		return info("SQRT(float_expression)", "Returns the square root of the specified float value.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SQRT", args, 1, 1);
		// A null argument gives null before any number parsing.
		if (args[0] == null)
			return null;
		double x = number("SQRT", args[0]);
		// A negative argument gives NaN from Math.sqrt.
		return result("SQRT", Math.sqrt(x));
	}
}

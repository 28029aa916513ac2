package TorteBex;

/**
 * The SQL scalar function ASIN.
 */
public class AsinFunction extends ScalarFunction {
	public String getInfo() {
		return info("ASIN(float_expression)", "Returns the angle, in radians, whose sine is the specified float expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ASIN", args, 1, 1);
		// A null argument gives null rather than an error; checkCount has already required exactly
		// one argument.
		if (args[0] == null)
			return null;
		double x = number("ASIN", args[0]);
		return result("ASIN", Math.asin(x));
	}
}

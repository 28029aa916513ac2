package TorteBex;

/**
 * The SQL scalar function SIGN.
 */
public class SignFunction extends ScalarFunction {
	public String getInfo() {
		return info("SIGN(numeric_expression)", "Returns the positive (1), zero (0), or negative (-1) sign of the specified expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SIGN", args, 1, 1);
		// A null argument gives a null result, not 0.
		if (args[0] == null)
			return null;
		double x = number("SIGN", args[0]);
		// Math.signum gives 1.0, 0.0 or -1.0; NaN stays NaN and -0.0 stays -0.0.
		return result("SIGN", Math.signum(x));
	}
}

package TorteBex;

/**
 * The SQL scalar function COT.
 */
public class CotFunction extends ScalarFunction {
	public String getInfo() {
		return info("COT(float_expression)", "Returns the cotangent of the specified angle, in radians.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("COT", args, 1, 1);
		// Null in, null out.
		if (args[0] == null)
			return null;
		double x = number("COT", args[0]);
		// COT(pi/4) is 1; at x = 0 tan is 0 and the quotient, positive infinity, is handed to
		// result as it is.
		return result("COT", 1 / Math.tan(x));
	}
}

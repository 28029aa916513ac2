package TorteBex;

/**
 * The SQL scalar function TAN.
 */
public class TanFunction extends ScalarFunction {
	public String getInfo() {
		return info("TAN(float_expression)", "Returns the tangent of the specified angle, in radians.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("TAN", args, 1, 1);
		if (args[0] == null)
			return null;
		double x = number("TAN", args[0]);
		// Because pi/2 has no exact double, results near odd multiples of it are very large rather
		// than infinite.
		return result("TAN", Math.tan(x));
	}
}

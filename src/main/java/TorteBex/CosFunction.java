package TorteBex;

/**
 * The SQL scalar function COS.
 */
public class CosFunction extends ScalarFunction {
	public String getInfo() {
		return info("COS(float_expression)", "Returns the cosine of the specified angle, in radians.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("COS", args, 1, 1);
		// Null in, null out.
		if (args[0] == null)
			return null;
		double x = number("COS", args[0]);
		// In radians: COS(0) gives 1.
		return result("COS", Math.cos(x));
	}
}

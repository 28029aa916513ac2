package TorteBex;

/**
 * The SQL scalar function ACOS.
 */
public class AcosFunction extends ScalarFunction {
	public String getInfo() {
		return info("ACOS(float_expression)", "Returns the angle, in radians, whose cosine is the specified float expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ACOS", args, 1, 1);
		// A null argument gives null rather than an error; checkCount has already required exactly
		// one argument.
		if (args[0] == null)
			return null;
		double x = number("ACOS", args[0]);
		return result("ACOS", Math.acos(x));
	}
}

package TorteBex;

/**
 * The SQL scalar function ATAN.
 */
public class AtanFunction extends ScalarFunction {
	public String getInfo() {
		return info("ATAN(float_expression)", "Returns the angle, in radians, whose tangent is the specified float expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ATAN", args, 1, 1);
		if (args[0] == null)
			return null;
		double x = number("ATAN", args[0]);
		return result("ATAN", Math.atan(x));
	}
}

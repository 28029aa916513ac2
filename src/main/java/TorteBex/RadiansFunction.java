package TorteBex;

/**
 * The SQL scalar function RADIANS.
 */
public class RadiansFunction extends ScalarFunction {
	public String getInfo() {
		return info("RADIANS(numeric_expression)", "Returns the angle in radians for the angle specified in degrees.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("RADIANS", args, 1, 1);
		// Only one argument is accepted, so only it needs the NULL check.
		if (args[0] == null)
			return null;
		double x = number("RADIANS", args[0]);
		// For example, 180 degrees gives π.
		return result("RADIANS", Math.toRadians(x));
	}
}

package TorteBex;

/**
 * The SQL scalar function DEGREES.
 */
public class DegreesFunction extends ScalarFunction {
	public String getInfo() {
		return info("DEGREES(numeric_expression)", "Returns the angle in degrees for the angle specified in radians.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DEGREES", args, 1, 1);
		// SQL NULL in gives NULL out. Example: 3.14159 gives about 180.
		if (args[0] == null)
			return null;
		double x = number("DEGREES", args[0]);
		return result("DEGREES", Math.toDegrees(x));
	}
}

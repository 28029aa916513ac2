package TorteBex;

/**
 * The SQL scalar function SIN.
 */
public class SinFunction extends ScalarFunction {
	public String getInfo() {
		return info("SIN(float_expression)", "Returns the sine of the specified angle, in radians.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SIN", args, 1, 1);
		// A NULL argument yields NULL before any conversion, so number never receives null.
		if (args[0] == null)
			return null;
		double x = number("SIN", args[0]);
		return result("SIN", Math.sin(x));
	}
}

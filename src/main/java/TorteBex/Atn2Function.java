package TorteBex;

/**
 * The SQL scalar function ATN2.
 */
public class Atn2Function extends ScalarFunction {
	public String getInfo() {
		return info("ATN2(float_expression, float_expression)", "Returns the angle, in radians, between the positive x-axis and the ray from the origin to the point (y, x).", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("ATN2", args, 2, 2);
		// A null in either argument gives null.
		if (hasNull(args))
			return null;
		// Arguments come in (y, x) order, as Math.atan2 takes them, so ATN2(1, 0) gives pi/2.
		return result("ATN2", Math.atan2(number("ATN2", args[0]), number("ATN2", args[1])));
	}
}

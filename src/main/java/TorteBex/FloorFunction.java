package TorteBex;

/**
 * The SQL scalar function FLOOR.
 */
public class FloorFunction extends ScalarFunction {
	public String getInfo() {
		return info("FLOOR(numeric_expression)", "Returns the largest integer less than or equal to the specified numeric expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("FLOOR", args, 1, 1);
		// A null argument gives null, not an error.
		if (args[0] == null)
			return null;
		double x = number("FLOOR", args[0]);
		// Math.floor rounds toward negative infinity, so -2.5 gives -3.
		return result("FLOOR", Math.floor(x));
	}
}

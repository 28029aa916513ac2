package TorteBex;

/**
 * The SQL scalar function SQUARE.
 */
public class SquareFunction extends ScalarFunction {
	public String getInfo() {
		return info("SQUARE(float_expression)", "Returns the square of the specified float value.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SQUARE", args, 1, 1);
		// A null argument gives null before any number parsing.
		if (args[0] == null)
			return null;
		double x = number("SQUARE", args[0]);
		// Magnitudes above about 1.34e154 square to Infinity.
		return result("SQUARE", x * x);
	}
}

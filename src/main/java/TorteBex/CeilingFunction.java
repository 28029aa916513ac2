package TorteBex;

/**
 * The SQL scalar function CEILING.
 */
public class CeilingFunction extends ScalarFunction {
	public String getInfo() {
		return info("CEILING(numeric_expression)", "Returns the smallest integer greater than, or equal to, the specified numeric expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("CEILING", args, 1, 1);
		// After the count check, a null argument gives null and number is never reached.
		if (args[0] == null)
			return null;
		double x = number("CEILING", args[0]);
		// The result rounds toward positive infinity: -1.5 gives -1.0, 1.2 gives 2.0.
		return result("CEILING", Math.ceil(x));
	}
}

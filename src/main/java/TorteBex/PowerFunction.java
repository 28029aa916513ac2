package TorteBex;

/**
 * The SQL scalar function POWER.
 */
public class PowerFunction extends ScalarFunction {
	public String getInfo() {
		return info("POWER(float_expression, y)", "Returns the value of the specified expression to the specified power.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("POWER", args, 2, 2);
		// A NULL in either argument gives NULL.
		if (hasNull(args))
			return null;
		return result("POWER", Math.pow(number("POWER", args[0]), number("POWER", args[1])));
	}
}

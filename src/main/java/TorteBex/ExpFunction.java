package TorteBex;

/**
 * The SQL scalar function EXP.
 */
public class ExpFunction extends ScalarFunction {
	public String getInfo() {
		return info("EXP(float_expression)", "Returns the exponential value of the specified float expression.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("EXP", args, 1, 1);
		if (args[0] == null)
			return null;
		double x = number("EXP", args[0]);
		return result("EXP", Math.exp(x));
	}
}

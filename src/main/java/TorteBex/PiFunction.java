package TorteBex;

/**
 * The SQL scalar function PI.
 */
public class PiFunction extends ScalarFunction {
	public String getInfo() {
		return info("PI()", "Returns the constant value of PI.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		// No argument is accepted.
		checkCount("PI", args, 0, 0);
		return result("PI", Math.PI);
	}
}

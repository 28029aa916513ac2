package TorteBex;

/**
 * The SQL scalar function LOG.
 */
public class LogFunction extends ScalarFunction {
	public String getInfo() {
		return info("LOG(float_expression [, base])", "Returns the natural logarithm of the specified float expression, or its logarithm to the given base.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("LOG", args, 1, 2);
		if (hasNull(args))
			return null;
		double x = number("LOG", args[0]);
		// Zero has no logarithm and negatives have no real one, so both raise the error instead of
		// returning -Infinity or NaN.
		if (x <= 0)
			throw ErrorFactory.create("LOG", "LOG: an invalid floating point operation occurred.", new Object[0]);
		if (args.length == 1)
			return result("LOG", Math.log(x));
		// Change of base, ln x / ln b; for example LOG(100, 10) = 4.605 / 2.303 = 2.
		return result("LOG", Math.log(x) / Math.log(number("LOG", args[1])));
	}
}

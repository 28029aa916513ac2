package TorteBex;

import java.util.Random;

/**
 * The SQL scalar function RAND.
 */
public class RandFunction extends ScalarFunction {
	public String getInfo() {
		return info("RAND([seed])", "Returns a pseudo-random float value from 0 through 1, exclusive; the same seed gives the same value.", "SqlMath");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("RAND", args, 0, 1);
		// With no seed, or a NULL one, each call gives an unseeded value.
		if (args.length == 0 || args[0] == null)
			return result("RAND", Math.random());
		// A new Random for each call, so the same seed always gives the same value.
		return result("RAND", new Random(integer("RAND", args[0])).nextDouble());
	}
}

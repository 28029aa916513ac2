package TorteBex;

/**
 * The SQL scalar function SPACE.
 */
public class SpaceFunction extends ScalarFunction {
	public String getInfo() {
		return info("SPACE(integer_expression)", "Returns a string of repeated spaces; a negative count gives NULL.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SPACE", args, 1, 1);
		if (args[0] == null)
			return null;
		int n = integer("SPACE", args[0]);
		// Zero gives the empty string and only a negative count gives NULL. For example, 3 gives
		// three spaces.
		return (n < 0) ? null : " ".repeat(n);
	}
}

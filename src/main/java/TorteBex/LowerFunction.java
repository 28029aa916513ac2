package TorteBex;

/**
 * The SQL scalar function LOWER.
 */
public class LowerFunction extends ScalarFunction {
	public String getInfo() {
		return info("LOWER(character_expression)", "Returns a character expression after converting uppercase character data to lowercase.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("LOWER", args, 1, 1);
		// A null argument stays null. toLowerCase uses the default locale.
		return (args[0] == null) ? null : args[0].toLowerCase();
	}
}

package TorteBex;

/**
 * The SQL scalar function UPPER.
 */
public class UpperFunction extends ScalarFunction {
	public String getInfo() {
		return info("UPPER(character_expression)", "Returns a character expression with lowercase character data converted to uppercase.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("UPPER", args, 1, 1);
		// toUpperCase uses the default locale, so results can vary with it.
		return (args[0] == null) ? null : args[0].toUpperCase();
	}
}

package TorteBex;

/**
 * The SQL scalar function LTRIM.
 */
public class LtrimFunction extends ScalarFunction {
	public String getInfo() {
		return info("LTRIM(character_expression)", "Returns a character expression after it removes leading blanks.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("LTRIM", args, 1, 1);
		// Only leading spaces are removed, not tabs or other whitespace. Null stays null.
		return (args[0] == null) ? null : args[0].replaceFirst("^ +", "");
	}
}

package TorteBex;

/**
 * The SQL scalar function RTRIM.
 */
public class RtrimFunction extends ScalarFunction {
	public String getInfo() {
		return info("RTRIM(character_expression)", "Returns a character string after truncating all trailing spaces.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("RTRIM", args, 1, 1);
		// Only trailing U+0020 spaces go; tabs, other whitespace and leading spaces stay.
		return (args[0] == null) ? null : args[0].replaceFirst(" +$", "");
	}
}

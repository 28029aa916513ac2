package TorteBex;

/**
 * The SQL scalar function STUFF.
 */
public class StuffFunction extends ScalarFunction {
	public String getInfo() {
		return info("STUFF(character_expression, start, length, replaceWith_expression)", "Deletes length characters from the 1-based start position and inserts another string there; a start outside the string gives NULL.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("STUFF", args, 4, 4);
		if (args[0] == null || args[1] == null || args[2] == null)
			return null;
		String s = args[0];
		int start = integer("STUFF", args[1]);
		int length = integer("STUFF", args[2]);
		// A start one past the end also gives NULL. A length of 0 inserts without deleting.
		if (start < 1 || start > s.length() || length < 0)
			return null;
		// The deletion is clipped to the string: STUFF('abc', 2, 9, 'x') gives end 3 and the
		// result "ax". A null replacement inserts nothing.
		int end = Math.min(s.length(), start - 1 + length);
		return s.substring(0, start - 1) + (args[3] == null ? "" : args[3]) + s.substring(end);
	}
}

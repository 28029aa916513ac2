package TorteBex;

/**
 * The SQL scalar function CHARINDEX.
 */
public class CharIndexFunction extends ScalarFunction {
	public String getInfo() {
		return info("CHARINDEX(expressionToFind, expressionToSearch [, start_location])", "Returns the 1-based position of the first occurrence of an expression in another, searching from start_location; 0 if not found.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("CHARINDEX", args, 2, 3);
		if (hasNull(args))
			return null;
		// start_location is 1-based; the search takes start - 1. Example: "b" in "abc" is found at
		// 1, giving 2.
		int start = (args.length > 2) ? integer("CHARINDEX", args[2]) : 1;
		if (start < 1)
			start = 1;
		// An empty expression to find gives 0.
		if (args[0].length() == 0 || start > args[1].length())
			return "0";
		// The search ignores case, as the default SQL collation does.
		return "" + (args[1].toLowerCase().indexOf(args[0].toLowerCase(), start - 1) + 1);
	}
}

package TorteBex;

/**
 * The SQL scalar function QUOTENAME.
 */
public class QuoteNameFunction extends ScalarFunction {
	public String getInfo() {
		return info("QUOTENAME(character_string [, quote_character])", "Returns the string with delimiters added to make it a valid delimited identifier; the closing delimiter inside is doubled.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("QUOTENAME", args, 1, 2);
		// A string over 128 characters gives NULL, as a NULL argument does.
		if (hasNull(args) || args[0].length() > 128)
			return null;
		String q = (args.length > 1) ? args[1] : "[";
		// Either bracket of a pair selects that pair, so "]" and "[" both give [ ].
		int i = (q.length() == 1) ? "[]()<>{}'\"`".indexOf(q.charAt(0)) : -1;
		// An unsupported quote character gives NULL.
		if (i < 0)
			return null;
		String open = "[[((<<{{'\"`".substring(i, i + 1);
		String close = "]]))>>}}'\"`".substring(i, i + 1);
		// Example: QUOTENAME("a]b") gives "[a]]b]".
		return open + args[0].replace(close, close + close) + close;
	}
}

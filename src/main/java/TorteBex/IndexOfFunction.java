package TorteBex;

/**
 * The function INDEXOF: like String.indexOf, positions count from 0 and -1 means not found.
 */
public class IndexOfFunction extends ScalarFunction {
	public String getInfo() {
		return info("INDEXOF(string, substring [, start])", "Returns the zero-based index of the first occurrence of substring in string at or after start, or -1 if it is not found.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("INDEXOF", args, 2, 3);
		if (hasNull(args))
			return null;
		int start = (args.length > 2) ? integer("INDEXOF", args[2]) : 0;
		// A negative start is read as 0. With an empty substring the result is the start, capped
		// at the string length.
		return "" + args[0].indexOf(args[1], Math.max(0, start));
	}
}

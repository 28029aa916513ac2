package TorteBex;

/**
 * The SQL scalar function SUBSTRING.
 */
public class SubstringFunction extends ScalarFunction {
	public String getInfo() {
		return info("SUBSTRING(expression, start, length)", "Returns part of a string from the 1-based start position; positions before 1 count toward the length.", "SqlString");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SUBSTRING", args, 2, 3);
		if (hasNull(args))
			return null;
		String s = args[0];
		int start = integer("SUBSTRING", args[1]);
		// A long keeps start + length from overflowing. Without a length, the end is unbounded.
		long end = (args.length > 2) ? (long) start + integer("SUBSTRING", args[2]) : Long.MAX_VALUE;
		// end falls below start only when the length is negative.
		if (end < start)
			throw ErrorFactory.create("SUBSTRING", "SUBSTRING: the length must not be negative.", new Object[0]);
		// SUBSTRING('abc', 0, 2) gives "a": the characters at positions 0 and 1, of which only 1 exists.
		int b = Math.max(1, start) - 1;
		// end is 1-based and exclusive: SUBSTRING('abcd', 2, 2) gives b = 1, e = 3 and the result
		// "bc".
		int e = (int) Math.min(s.length(), end - 1);
		// A range that lies wholly before the string or past its end gives "".
		return (e <= b) ? "" : s.substring(b, e);
	}
}

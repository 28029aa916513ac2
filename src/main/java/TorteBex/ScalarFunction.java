package TorteBex;

/**
 * Base of the SQL scalar functions. The arguments come as text, SQL NULL as null, and the result
 * goes back as text. Used as a formatter, the value is the first argument. The documentation is
 * the first of getInfo, describe and getDescription that the function defines.
 */
public abstract class ScalarFunction extends BaseFormatter {

	public abstract String evaluate(String[] args) throws EncodingException;

	public String format(String value, String[] args) throws EncodingException {
		// A null args array passes just the value, so evaluate always gets at least one argument.
		int n = (args == null) ? 0 : args.length;
		String[] all = new String[n + 1];
		all[0] = value;
		if (n > 0) {
			System.arraycopy(args, 0, all, 1, n);
		}
		return evaluate(all);
	}

	/**
	 * The rsb:info block of a function, in the form of AbsFunction's.
	 */
	protected static String info(String title, String desc, String prefix) {
		// title and desc go in between single quotes exactly as given.
		return "<rsb:info title='" + title + "' desc='" + desc + "'><ns prefix=" + prefix
				+ " name=http://www.vendor.example/formatters/string /></rsb:info>";
	}

	/**
	 * Fails unless min to max arguments are given (max -1: no upper bound).
	 */
	protected static void checkCount(String fn, String[] args, int min, int max) throws EncodingException {
		int n = args.length;
		if (n < min || (max >= 0 && n > max)) {
			// For example, (1, 1) gives "1", (1, -1) "at least 1" and (2, 3) "2 to 3".
			String want = (min == max) ? "" + min : (max < 0) ? "at least " + min : min + " to " + max;
			throw ErrorFactory.create(fn, "{0} takes {1} parameter(s), {2} given.", new Object[] { fn, want, "" + n });
		}
	}

	/**
	 * True if any argument is SQL NULL; false for an empty array.
	 */
	protected static boolean hasNull(String[] args) {
		for (String a : args) {
			if (a == null) {
				return true;
			}
		}
		return false;
	}

	protected static double number(String fn, String text) throws EncodingException {
		double[] out = new double[1];
		if (!NumberParser.tryParse(text, out)) {
			NumberParser.reportError(fn, text);
		}
		return out[0];
	}

	/**
	 * An integer argument; a fraction is truncated, as SQL Server converts to int.
	 */
	protected static int integer(String fn, String text) throws EncodingException {
		// The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. Values outside the int
		// range clamp to its limits, and NaN gives 0.
		return (int) number(fn, text);
	}

	/**
	 * A numeric result: integral values without ".0"; NaN and infinity are errors.
	 */
	protected static String result(String fn, double value) throws EncodingException {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw ErrorFactory.create(fn, "{0}: an invalid floating point operation occurred.", new Object[] { fn });
		}
		return NameUtils.formatNumber(value);
	}

	protected static String bool(boolean b) {
		// The shared text forms of true and false that the formatters return.
		return b ? FormatterNamespaces.TRUE_TEXT : FormatterNamespaces.FALSE_TEXT;
	}
}

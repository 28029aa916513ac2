package TorteBex;

/**
 * The SQL scalar function DATEPART.
 */
public class DatePartFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATEPART(datepart, date)", "Returns an integer that represents the specified datepart of the specified date.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DATEPART", args, 2, 2);
		// A null date gives null; the datepart is checked only when a date is present.
		if (args[1] == null)
			return null;
		String part = SqlDateHelper.datePart("DATEPART", args[0]);
		// The part comes back as decimal text.
		return "" + SqlDateHelper.partValue(part, SqlDateHelper.parse("DATEPART", args[1]));
	}
}

package TorteBex;

/**
 * The SQL scalar function SMALLDATETIMEFROMPARTS.
 */
public class SmallDateTimeFromPartsFunction extends ScalarFunction {
	public String getInfo() {
		return info("SMALLDATETIMEFROMPARTS(year, month, day, hour, minute)", "Returns a smalldatetime value for the specified date and time parts.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SMALLDATETIMEFROMPARTS", args, 5, 5);
		// A single NULL part makes the whole result NULL, before any part is converted.
		if (hasNull(args))
			return null;
		int[] p = SqlDateHelper.parts("SMALLDATETIMEFROMPARTS", args);
		// Seconds and fractional seconds are always passed as 0, so only year through minute come
		// from the arguments.
		return SqlDateHelper.formatDateTime(SqlDateHelper.dateTime("SMALLDATETIMEFROMPARTS", p[0], p[1], p[2], p[3], p[4], 0, 0));
	}
}

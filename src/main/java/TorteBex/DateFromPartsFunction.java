package TorteBex;

/**
 * The SQL scalar function DATEFROMPARTS.
 */
public class DateFromPartsFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATEFROMPARTS(year, month, day)", "Returns a date value for the specified year, month, and day.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DATEFROMPARTS", args, 3, 3);
		// Any null part gives null.
		if (hasNull(args))
			return null;
		int[] p = SqlDateHelper.parts("DATEFROMPARTS", args);
		// A bad year, month or day is reported through dateTime.
		return SqlDateHelper.formatDate(SqlDateHelper.dateTime("DATEFROMPARTS", p[0], p[1], p[2], 0, 0, 0, 0).toLocalDate());
	}
}

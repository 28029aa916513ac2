package TorteBex;

/**
 * The SQL scalar function DATENAME.
 */
public class DateNameFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATENAME(datepart, date)", "Returns a character string that represents the specified datepart of the specified date; months and weekdays by name.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DATENAME", args, 2, 2);
		// A null date gives null; the datepart is checked only when a date is present.
		if (args[1] == null)
			return null;
		String part = SqlDateHelper.datePart("DATENAME", args[0]);
		// Months and weekdays come back as names, other parts as text.
		return SqlDateHelper.partName(part, SqlDateHelper.parse("DATENAME", args[1]));
	}
}

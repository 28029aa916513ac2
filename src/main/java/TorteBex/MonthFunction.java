package TorteBex;

/**
 * The SQL scalar function MONTH.
 */
public class MonthFunction extends ScalarFunction {
	public String getInfo() {
		return info("MONTH(date)", "Returns the integer that specifies the month of the specified date.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("MONTH", args, 1, 1);
		if (args[0] == null)
			return null;
		// getMonthValue runs from 1 to 12 and is returned as text, so a March date gives "3".
		return "" + SqlDateHelper.parse("MONTH", args[0]).getMonthValue();
	}
}

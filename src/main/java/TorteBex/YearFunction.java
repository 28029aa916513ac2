package TorteBex;

public class YearFunction extends ScalarFunction implements Formatter {

	private static final SqlDateHelper helper = new SqlDateHelper();

	public String getDescription()
	{
		return "<rsb:info title='YEAR(date)' desc='Returns the integer that specifies the year of the specified date.'>" +
			"<ns prefix=SqlDate         name=http://www.formatter.example/formatters/string />" +
			"<input name='date' desc='The datetime string.' req=true/>" +
			"<output desc='The integer that specifies the year of the specified date.' xs:type='int'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ExcelCheckedException {
		// YEAR takes exactly one argument, the date string.
		if (args.length != 1)
			throw ErrorFactory.create("YEAR","You must set one parameter.", new Object[0]);

		// The year is read through the shared helper with no extra format options.
		return helper.format(args[0], new String[0]);
	}


}

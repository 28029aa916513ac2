package TorteBex;

import java.time.LocalDate;

/**
 * The SQL scalar function EOMONTH.
 */
public class EoMonthFunction extends ScalarFunction {
	public String getInfo() {
		return info("EOMONTH(start_date [, month_to_add])", "Returns the last day of the month that holds the specified date, after adding the optional number of months.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("EOMONTH", args, 1, 2);
		if (hasNull(args))
			return null;
		LocalDate d = SqlDateHelper.parse("EOMONTH", args[0]).toLocalDate();
		if (args.length > 1)
			d = d.withDayOfMonth(1).plusMonths(integer("EOMONTH", args[1]));
		return SqlDateHelper.formatDate(d.withDayOfMonth(d.lengthOfMonth()));
	}
}

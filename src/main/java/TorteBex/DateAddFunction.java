package TorteBex;

import java.time.LocalDateTime;

/**
 * The SQL scalar function DATEADD.
 */
public class DateAddFunction extends ScalarFunction {
	/**
	 * Month and year steps clamp to the month's last day, e.g. 2024-01-31 plus one month gives
	 * 2024-02-29.
	 */
	public String getInfo() {
		return info("DATEADD(datepart, number, date)", "Adds number datepart units to the date; a month end that does not exist becomes the last day of the month.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		// A null number or date gives null, but the datepart is checked even then.
		checkCount("DATEADD", args, 3, 3);
		if (args[1] == null || args[2] == null)
			return null;
		String part = SqlDateHelper.datePart("DATEADD", args[0]);
		long n = (long) number("DATEADD", args[1]);
		LocalDateTime d = SqlDateHelper.parse("DATEADD", args[2]);
		switch (part) {
		case "year": d = d.plusYears(n); break;
		// A quarter is three months, so it clamps at month ends like "month".
		case "quarter": d = d.plusMonths(3 * n); break;
		case "month": d = d.plusMonths(n); break;
		case "week": d = d.plusWeeks(n); break;
		case "hour": d = d.plusHours(n); break;
		case "minute": d = d.plusMinutes(n); break;
		case "second": d = d.plusSeconds(n); break;
		case "millisecond": d = d.plusNanos(n * 1000000); break;
		// Any part not listed above adds days.
		default: d = d.plusDays(n);
		}
		// A date without a time stays a date unless a time part was added.
		boolean time = SqlDateHelper.hasTime(args[2]) || "hour minute second millisecond".contains(part);
		return time ? SqlDateHelper.formatDateTime(d) : SqlDateHelper.formatDate(d.toLocalDate());
	}
}

package TorteBex;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * The SQL scalar function DATEDIFF.
 */
public class DateDiffFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATEDIFF(datepart, startdate, enddate)", "Returns the count of datepart boundaries crossed between the start date and the end date.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		// A null start or end date gives null before the datepart is checked.
		checkCount("DATEDIFF", args, 3, 3);
		if (args[1] == null || args[2] == null)
			return null;
		String part = SqlDateHelper.datePart("DATEDIFF", args[0]);
		LocalDateTime a = SqlDateHelper.parse("DATEDIFF", args[1]);
		LocalDateTime b = SqlDateHelper.parse("DATEDIFF", args[2]);
		long days = b.toLocalDate().toEpochDay() - a.toLocalDate().toEpochDay();
		long secs = b.toEpochSecond(ZoneOffset.UTC) - a.toEpochSecond(ZoneOffset.UTC);
		// Each part counts boundaries crossed, not elapsed length: 2023-12-31 to 2024-01-01 is one
		// year.
		switch (part) {
		case "year": return "" + (b.getYear() - a.getYear());
		// Months 1-3 map to quarter 0, so the count is a difference of quarter indexes.
		case "quarter": return "" + (b.getYear() * 4 + (b.getMonthValue() - 1) / 3 - a.getYear() * 4 - (a.getMonthValue() - 1) / 3);
		case "month": return "" + (b.getYear() * 12 + b.getMonthValue() - a.getYear() * 12 - a.getMonthValue());
		// Weeks start on Sunday; 1970-01-04 (epoch day 3) was one.
		case "week": return "" + (Math.floorDiv(b.toLocalDate().toEpochDay() + 4, 7) - Math.floorDiv(a.toLocalDate().toEpochDay() + 4, 7));
		// floorDiv keeps boundaries correct before 1970, where plain division would round toward
		// zero.
		case "hour": return "" + (Math.floorDiv(b.toEpochSecond(ZoneOffset.UTC), 3600) - Math.floorDiv(a.toEpochSecond(ZoneOffset.UTC), 3600));
		case "minute": return "" + (Math.floorDiv(b.toEpochSecond(ZoneOffset.UTC), 60) - Math.floorDiv(a.toEpochSecond(ZoneOffset.UTC), 60));
		case "second": return "" + secs;
		// Whole seconds plus the truncated millisecond difference: 10:00:00.900 to 10:00:01.100
		// gives 1000 + (100 - 900) = 200.
		case "millisecond": return "" + (secs * 1000 + (b.getNano() / 1000000 - a.getNano() / 1000000));
		default: return "" + days;
		}
	}
}

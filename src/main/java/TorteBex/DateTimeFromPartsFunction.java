package TorteBex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The SQL scalar function DATETIMEFROMPARTS.
 */
public class DateTimeFromPartsFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds)", "Returns a datetime value for the specified date and time parts.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DATETIMEFROMPARTS", args, 7, 7);
		// Any null among the seven arguments gives null.
		if (hasNull(args))
			return null;
		int[] p = SqlDateHelper.parts("DATETIMEFROMPARTS", args);
		// Milliseconds become nanoseconds in long arithmetic, e.g. 500 ms is 500000000 ns.
		LocalDateTime d = SqlDateHelper.dateTime("DATETIMEFROMPARTS", p[0], p[1], p[2], p[3], p[4], p[5], p[6] * 1000000L);
		// Always three fraction digits.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").format(d);
	}
}

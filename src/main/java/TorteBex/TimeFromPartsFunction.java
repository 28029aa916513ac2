package TorteBex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The SQL scalar function TIMEFROMPARTS.
 */
public class TimeFromPartsFunction extends ScalarFunction {
	public String getInfo() {
		return info("TIMEFROMPARTS(hour, minute, seconds, fractions, precision)", "Returns a time value for the specified time parts, with fractions of a second in the given precision.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("TIMEFROMPARTS", args, 5, 5);
		// Any null argument makes the result SQL NULL.
		if (hasNull(args))
			return null;
		int[] p = SqlDateHelper.parts("TIMEFROMPARTS", args);
		String fraction = SqlDateHelper.fraction("TIMEFROMPARTS", p[3], p[4]);
		// A fixed date of 1900-01-01 only carries the time, and only its time part is formatted.
		LocalDateTime d = SqlDateHelper.dateTime("TIMEFROMPARTS", 1900, 1, 1, p[0], p[1], p[2], 0);
		// Seconds stay whole here and the fraction text is appended after them, as in "13:05:09"
		// plus the fraction.
		return DateTimeFormatter.ofPattern("HH:mm:ss").format(d) + fraction;
	}
}

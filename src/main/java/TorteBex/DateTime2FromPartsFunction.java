package TorteBex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The SQL scalar function DATETIME2FROMPARTS.
 */
public class DateTime2FromPartsFunction extends ScalarFunction {
	public String getInfo() {
		return info("DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision)", "Returns a datetime2 value for the specified date and time parts, with fractions of a second in the given precision.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("DATETIME2FROMPARTS", args, 8, 8);
		// Any null among the eight arguments gives null.
		if (hasNull(args))
			return null;
		int[] p = SqlDateHelper.parts("DATETIME2FROMPARTS", args);
		// The fraction is checked before the date, so a bad fraction or precision fails first.
		String fraction = SqlDateHelper.fraction("DATETIME2FROMPARTS", p[6], p[7]);
		LocalDateTime d = SqlDateHelper.dateTime("DATETIME2FROMPARTS", p[0], p[1], p[2], p[3], p[4], p[5], 0);
		// The fraction string is appended as given; the seconds carry no nanos.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(d) + fraction;
	}
}

package TorteBex;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The function FROM_UNIXTIME: seconds since 1970-01-01 as a UTC date and time, optionally by a MySQL-style %-format.
 */
public class FromUnixTimeFunction extends ScalarFunction {
	public String getInfo() {
		return info("FROM_UNIXTIME(unix_timestamp [, format])", "Returns the UTC date and time of a count of seconds since 1970-01-01, formatted by the optional %-format (%Y %m %d %H %i %s ...).", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("FROM_UNIXTIME", args, 1, 2);
		if (hasNull(args))
			return null;
		double secs = number("FROM_UNIXTIME", args[0]);
		// Rounds to whole milliseconds. floorDiv and floorMod keep negative times right: -1.5 s
		// gives -1500 ms, which is second -2 plus 500 ms.
		long millis = Math.round(secs * 1000);
		LocalDateTime d = LocalDateTime.ofEpochSecond(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000, ZoneOffset.UTC);
		if (args.length == 1)
			return SqlDateHelper.formatDateTime(d);
		StringBuilder sb = new StringBuilder();
		String f = args[1];
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i);
			// A lone % at the end is copied as is.
			if (c != '%' || i + 1 == f.length()) {
				sb.append(c);
				continue;
			}
			char s = f.charAt(++i);
			int k = "YymcdeHhisfpMbWaT".indexOf(s);
			String[] java = { "yyyy", "yy", "MM", "M", "dd", "d", "HH", "hh", "mm", "ss", "SSSSSS", "a", "MMMM", "MMM", "EEEE", "EEE", "HH:mm:ss" };
			// An unknown specifier yields the character itself, so %% gives %.
			sb.append(k < 0 ? "" + s : DateTimeFormatter.ofPattern(java[k], Locale.US).format(d));
		}
		return sb.toString();
	}
}

package TorteBex;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * The SQL scalar function SYSUTCDATETIME.
 */
public class SysUtcDateTimeFunction extends ScalarFunction {
	public String getInfo() {
		return info("SYSUTCDATETIME()", "Returns the current date and time in UTC, to 100 nanoseconds.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SYSUTCDATETIME", args, 0, 0);
		// The UTC wall time, with no offset in the text, in the same seven-digit format as
		// SYSDATETIME.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSS").format(LocalDateTime.now(ZoneOffset.UTC));
	}
}

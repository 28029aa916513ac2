package TorteBex;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * The SQL scalar function GETUTCDATE.
 */
public class GetUtcDateFunction extends ScalarFunction {
	public String getInfo() {
		return info("GETUTCDATE()", "Returns the current date and time in UTC.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("GETUTCDATE", args, 0, 0);
		// Unlike GETDATE, this does not depend on the machine's time zone.
		return SqlDateHelper.formatDateTime(LocalDateTime.now(ZoneOffset.UTC));
	}
}

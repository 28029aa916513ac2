package TorteBex;

import java.time.LocalDateTime;

/**
 * The SQL scalar function GETDATE.
 */
public class GetDateFunction extends ScalarFunction {
	public String getInfo() {
		return info("GETDATE()", "Returns the current date and time of this computer, without the time zone offset.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("GETDATE", args, 0, 0);
		// Uses the machine's default time zone, so the result differs between machines in
		// different zones.
		return SqlDateHelper.formatDateTime(LocalDateTime.now());
	}
}

package TorteBex;

import java.time.LocalDateTime;

/**
 * The SQL scalar function CURRENT_TIMESTAMP.
 */
public class CurrentTimestampFunction extends ScalarFunction {
	public String getInfo() {
		return info("CURRENT_TIMESTAMP", "Returns the current date and time of this computer, without the time zone offset.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("CURRENT_TIMESTAMP", args, 0, 0);
		// Local time of the default zone with no offset, so values taken in different zones are
		// not comparable.
		return SqlDateHelper.formatDateTime(LocalDateTime.now());
	}
}

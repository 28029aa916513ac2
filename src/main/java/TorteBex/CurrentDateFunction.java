package TorteBex;

import java.time.LocalDate;

/**
 * The SQL scalar function CURRENT_DATE.
 */
public class CurrentDateFunction extends ScalarFunction {
	public String getInfo() {
		return info("CURRENT_DATE", "Returns the current date of this computer.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("CURRENT_DATE", args, 0, 0);
		// The date in the JVM's default time zone, so it changes at local midnight.
		return SqlDateHelper.formatDate(LocalDate.now());
	}
}

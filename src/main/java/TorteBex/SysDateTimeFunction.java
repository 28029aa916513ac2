package TorteBex;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The SQL scalar function SYSDATETIME.
 */
public class SysDateTimeFunction extends ScalarFunction {
	public String getInfo() {
		return info("SYSDATETIME()", "Returns the current date and time of this computer, to 100 nanoseconds.", "SqlDate");
	}

	@Override
	public String evaluate(String[] args) throws EncodingException {
		checkCount("SYSDATETIME", args, 0, 0);
		// Seven fraction digits, cut from the nanoseconds. On a clock with coarser resolution, the
		// last digits are zero.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSS").format(LocalDateTime.now());
	}
}

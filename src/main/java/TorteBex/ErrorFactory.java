package TorteBex;

import java.text.MessageFormat;

/**
 * Builds the errors of the functions and formatters; the pattern takes {0}-style arguments.
 */
public class ErrorFactory {
	public static ExcelCheckedException create(String source, String pattern, Object[] args) {
		String message = (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
		return new ExcelCheckedException(source, message);
	}
}

package TorteBex;

import java.text.MessageFormat;

class ExcelErrors {
	/**
	 * The error of an Excel operation; the message is formatted with the arguments ({0} ...).
	 */
	static ExcelCheckedException create(String code, String pattern, Object... args) {
		String message = args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
		return new ExcelCheckedException(code, message);
	}
}

package TorteBex;

class ExcelErrors {
	/**
	 * The error of an Excel operation; the message is formatted with the arguments ({0} ...).
	 */
	static ExcelCheckedException create(String code, String pattern, Object... args) {
		return ErrorFactory.create(code, pattern, args);
	}
}

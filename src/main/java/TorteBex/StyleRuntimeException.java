package TorteBex;

/** The unchecked form in which WorkbookEditor hands on an SpreadsheetException: same message, the exception as cause. */
public class StyleRuntimeException extends RuntimeException {
	public StyleRuntimeException(SpreadsheetException cause) {
		// cause must not be null, because its message is read here.
		super(cause.getMessage(), cause);
	}
}

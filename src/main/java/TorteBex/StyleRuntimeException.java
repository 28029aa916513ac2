package TorteBex;

/** The unchecked form in which WorkbookEditor hands on an AuthException: same message, the exception as cause. */
public class StyleRuntimeException extends RuntimeException {
	public StyleRuntimeException(AuthException cause) {
		super(cause.getMessage(), cause);
	}
}

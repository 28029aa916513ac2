package TorteBex;

/** The unchecked form in which CellStyle hands on an AuthException: same message, same code. */
public class StyleRuntimeException extends RuntimeException {
	private final int code;

	public StyleRuntimeException(AuthException cause) {
		super(cause.getMessage(), cause);
		this.code = cause.getCode();
	}

	public int getCode() {
		return code;
	}
}

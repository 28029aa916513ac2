package TorteBex;

/** Unchecked error of the workbook, style and crypto code, with a numeric code. */
public class AuthException extends RuntimeException {
	private final int code;

	public AuthException(String message) {
		this(0, message);
	}

	public AuthException(int code, String message) {
		super(message);
		this.code = code;
	}

	public AuthException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}

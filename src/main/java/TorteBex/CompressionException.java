package TorteBex;

/** Unchecked error of the stream, protocol and formula code, with a numeric code. */
public class CompressionException extends RuntimeException {
	private final int code;

	/**
	 * Without a code given, the code is 0.
	 */
	public CompressionException(String message) {
		this(0, message);
	}

	public CompressionException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * The message is taken from the cause; the code is 0.
	 */
	public CompressionException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}

	public CompressionException(Throwable cause, int code, String message) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * Returns the same code as getCode.
	 */
	public int getErrorCode() {
		return code;
	}
}

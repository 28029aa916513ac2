package TorteBex;

/** Unchecked error of the ASN.1, key and crypto code, with a numeric code. */
public class AsnException extends RuntimeException {
	private final int code;

	public AsnException(String message) {
		this(0, message);
	}

	public AsnException(int code, String message) {
		super(message);
		this.code = code;
	}

	public AsnException(Throwable cause) {
		// The cause's message becomes this exception's message, even when it is null.
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	/**
	 * The text of an error, its class name when it has no message.
	 */
	public static String describe(Throwable error) {
		// For example, a NullPointerException without a message gives
		// "java.lang.NullPointerException".
		return error.getMessage() != null ? error.getMessage() : error.getClass().getName();
	}

	public int getCode() {
		return code;
	}

	/** The text of an error for a wrapping exception; the same as describe. */
	public static String toMessage(Throwable error) {
		return describe(error);
	}
}

package TorteBex;

/** Checked error of the cipher and digest code, with a numeric code. */
public class CryptoException extends Exception {
	private final int code;

	public CryptoException(String message) {
		this(0, message);
	}

	public CryptoException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * The message is taken from the cause; the code is 0.
	 */
	public CryptoException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}

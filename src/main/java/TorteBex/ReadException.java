package TorteBex;

/** Error reading a value from a data stream, with a numeric code. */
public class ReadException extends Exception {
	private final int code;

	/**
	 * The code is kept beside the message and returned unchanged by getCode.
	 */
	public ReadException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

package TorteBex;

/** Error encoding or decoding text through a charset, with a numeric code. */
public class CodecException extends Exception {
	private final int code;

	public CodecException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * The code given at construction, apart from the message.
	 */
	public int getCode() {
		return code;
	}
}

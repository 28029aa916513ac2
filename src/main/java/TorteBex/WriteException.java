package TorteBex;

/** I/O error of the record writers and file streams, with a numeric code. */
public class WriteException extends java.io.IOException {
	private final int code;

	public WriteException(String message) {
		// Code 0 stands for "no specific code".
		this(0, message);
	}

	public WriteException(int code, String message) {
		super(message);
		this.code = code;
	}

	public WriteException(Throwable cause) {
		// The cause must not be null; its message may be null.
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}

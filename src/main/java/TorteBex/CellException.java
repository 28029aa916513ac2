package TorteBex;

/** Unchecked error of a cell address or cell value, with a numeric code. */
public class CellException extends RuntimeException {
	private final int code;

	public CellException(int code, String message) {
		super(message);
		// The code is kept apart from the message, such as 918 for a bad address.
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

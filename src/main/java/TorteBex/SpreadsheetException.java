package TorteBex;

/** Unchecked error of the workbook, style and crypto code, with a numeric code. */
public class SpreadsheetException extends RuntimeException {
	private final int code;

	public SpreadsheetException(String message) {
		this(0, message);
	}

	public SpreadsheetException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * The message is taken from the cause and the code is 0, so neither says more than the cause
	 * does.
	 */
	public SpreadsheetException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}

package TorteBex;

/**
 * Error of the Excel operations and formatters; the source names the operation.
 */
public class ExcelCheckedException extends EncodingException {
	public ExcelCheckedException(String source, String message) {
		super(source, message);
	}
}

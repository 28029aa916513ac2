package TorteBex;

/**
 * Unchecked error raised by the library's parsers and operations; the source names the part that
 * raised it.
 */
public class EncodingException extends RuntimeException {
	private final String source;

	/**
	 * Unchecked, so callers need not declare it. The source is kept as given.
	 */
	public EncodingException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}

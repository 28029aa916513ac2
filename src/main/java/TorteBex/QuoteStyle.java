package TorteBex;

/**
 * How a cache database quotes identifiers: the characters that open and close a quoted name.
 */
public class QuoteStyle {
	/** The SQL standard's double quotes, used by Derby and Oracle. */
	public static final QuoteStyle DOUBLE = new QuoteStyle('"', '"');

	public final char open;
	public final char close;

	/**
	 * A style may use different opening and closing characters.
	 */
	public QuoteStyle(char open, char close) {
		this.open = open;
		this.close = close;
	}
}

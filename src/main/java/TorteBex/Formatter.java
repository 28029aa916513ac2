package TorteBex;

/**
 * A template formatter or SQL scalar function: formats a value with the formatter's arguments.
 */
public interface Formatter {
	/**
	 * value is the text to format, and args are the formatter's arguments.
	 */
	String format(String value, String[] args) throws EncodingException;

	/**
	 * The rsb:info block that documents the formatter ("" when it has none).
	 */
	String getInfo();
}

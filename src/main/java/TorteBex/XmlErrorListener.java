package TorteBex;

/**
 * What an XmlWriterCore reports its errors to.
 */
public interface XmlErrorListener {
	/**
	 * Called before the matching CompressionException is raised, with the same code and text.
	 */
	void notifyListener(int code, String text);
}

package TorteBex;

/**
 * Receives the events of an XmlWriter.
 */
public interface XmlListener {
	void onEvent(int code, String text);
}

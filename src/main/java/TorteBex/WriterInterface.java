package TorteBex;

/**
 * What an XmlWriterCore reports its events to.
 */
public interface WriterInterface {
	void notifyListener(int code, String text);
}

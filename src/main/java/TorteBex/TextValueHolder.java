package TorteBex;

/**
 * A holder of text that a formatter fills.
 */
public interface TextValueHolder {
	String getText();

	void setText(String text);

	boolean isReady();
}

package TorteBex;

/**
 * A holder of text that a formatter fills.
 */
public interface TextHolder2 {
	String getText();

	void setText(String text);

	boolean isReady();
}

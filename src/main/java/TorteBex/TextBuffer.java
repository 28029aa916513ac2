package TorteBex;

/** Text that grows by appending. */
public class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	public void clear() {
		// The builder keeps its capacity, so a reused buffer does not grow again from scratch.
		text.setLength(0);
	}

	public int length() {
		return text.length();
	}

	public void append(String s) {
		text.append(s);
	}

	public String getText() {
		return text.toString();
	}
}

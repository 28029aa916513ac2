package TorteBex;

/** Receives the messages and events of a WorkbookEditor. */
public interface WorkbookEditorListener {
	/**
	 * code and message arrive together, one call per message.
	 */
	void onMessage(int code, String message);

	/**
	 * An event is reported by name, with a value and an array of further arguments.
	 */
	void onEvent(String name, String value, String[] args);
}

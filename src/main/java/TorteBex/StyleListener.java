package TorteBex;

/** Receives the messages and events of a CellStyle. */
public interface StyleListener {
	void onMessage(int code, String message);

	void onEvent(String name, String value, String[] args);
}

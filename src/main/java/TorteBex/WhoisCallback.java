package TorteBex;

/**
 * Events of a WhoisEngine, passed to the object that owns it.
 */
public interface WhoisCallback {
	/**
	 * WhoisEngine sends code 1 on connect and 2 on disconnect.
	 */
	void notifyMessage(int code, String text);

	void notifyRecord(String query, int code, String text);

	void notifyWarning(int code, String text);

	void notifyError(int code, String text);
}

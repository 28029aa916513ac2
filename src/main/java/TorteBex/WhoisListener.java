package TorteBex;

/**
 * Receives the events of a WhoisClient.
 */
public interface WhoisListener {
	/**
	 * Same four events, in the same order, as WhoisCallback.
	 */
	void onMessage(int code, String text);

	void onRecord(String query, int code, String text);

	void onWarning(int code, String text);

	void onError(int code, String text);
}

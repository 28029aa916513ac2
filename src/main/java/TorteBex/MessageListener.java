package TorteBex;

/**
 * Receives the events of a message being sent: the protocol lines (direction 0 from the server, 1
 * to it), connection changes, transfer start and end, progress and errors.
 */
public interface MessageListener {
	/**
	 * direction 0 is a line received from the server, 1 a line sent to it.
	 */
	void onProtocolLine(String server, int direction, String line);

	void onConnectionStatus(int code, String description);

	/** The message data has gone out (direction 0). */
	void onEndTransfer(int direction);

	/**
	 * Progress of a transfer in the same direction numbering as the start and end events.
	 */
	void onTransfer(int direction, long offset, int percentDone);

	/** The message data starts going out (direction 0). */
	void onStartTransfer(int direction);

	void onError(int code, String description);
}

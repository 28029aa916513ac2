package TorteBex;

/**
 * Events of a spreadsheet component: the HTTP traffic of its clients, one notifySpreadsheet per listed
 * spreadsheet and one notifyWorksheet per loaded worksheet.
 */
public interface ComponentListener {
	void notifyLog(int level, String message);

	void notifyDisconnected(int code, String message);

	void notifyStartTransfer(int direction);

	void notifyError(int code, String message);

	void notifyHeader(String name, String value);

	void notifyEndTransfer(int direction);

	void notifyStatus(String version, int code, String description);

	void notifyTransfer(int direction, long bytes, int percent, byte[] data);

	/**
	 * Called once for each spreadsheet in a listing.
	 */
	void notifySpreadsheet(String title, String id);

	void notifyWorksheet(int index, String title);

	void notifySSLStatus(String message);

	/**
	 * accept is an array so the listener can write its answer into it; the method itself returns
	 * nothing.
	 */
	void notifySSLServerAuthentication(byte[] encoded, String subject, String issuer, String status, boolean[] accept);
}

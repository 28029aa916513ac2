package TorteBex;

/** The callback through which StyleCore reports to its owner (WorkbookEditor). */
public interface StyleCoreCallback {
	/**
	 * Called just before a SpreadsheetException with the same code and message is thrown.
	 */
	void onMessage(int code, String message);
}

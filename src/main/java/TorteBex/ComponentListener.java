package TorteBex;

/**
 * Events of a spreadsheet component: the HTTP traffic of its clients, one notifyAttr per listed
 * spreadsheet and one notifyIndexed per loaded worksheet.
 */
public interface ComponentListener {
	void notifyMessage(int level, String message);

	void notifyResult(int code, String message);

	void notifyStart(int direction);

	void notifyReply(int code, String message);

	void notifyField(String name, String value);

	void notifyEnd(int direction);

	void notifyStatusLine(String version, int code, String description);

	void notifyProgress(int direction, long bytes, int percent, byte[] data);

	void notifyAttr(String title, String id);

	void notifyIndexed(int index, String title);

	void notifyText(String message);

	void notifyCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept);
}

package TorteBex;

/**
 * Receives the events of a DavResource: transfer, errors, connection, log, response headers,
 * redirects, status, transfer start and end, cookies and each listed resource.
 */
public interface ResourceListener {
	void fireTransfer(int channel, long offset, int percentDone, byte[] data);

	void fireError(String url, int code, String description);

	void fireConnected(int code, String description);

	void fireDisconnected(int code, String description);

	void fireLog(int severity, String message);

	void fireHeader(String header, String value);

	/**
	 * The listener answers through the array's elements, accepting or refusing the redirect.
	 */
	void fireRedirect(String location, boolean[] accept);

	void fireStatus(String version, int code, String reason);

	void fireStartTransfer(int direction);

	void fireEndTransfer(int direction);

	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	void fireExternal(String name, String value);

	void fireResource(String href, String modifyDate, String createDate, String displayName, String contentType,
			String resourceType);
}

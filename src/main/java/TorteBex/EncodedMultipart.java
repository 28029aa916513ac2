package TorteBex;

/** An encoded MIME multipart message and its headers. */
public class EncodedMultipart {
	/**
	 * Both fields stay null until set. The message array is kept as given, not copied.
	 */
	private byte[] message;
	private String headers;

	public EncodedMultipart() {
	}

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
}

package TorteBex;

/** A decoded MIME multipart message: its parts and its headers. */
public class ParsedDocument {
	private MimePart[] parts;
	private String headers;

	/**
	 * Parts and headers stay null until they are set.
	 */
	public ParsedDocument() {
	}

	public MimePart[] getParts() {
		return parts;
	}

	public void setParts(MimePart[] parts) {
		this.parts = parts;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
}

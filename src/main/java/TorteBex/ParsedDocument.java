package TorteBex;

/** A decoded MIME multipart message: its parts and its headers. */
public class ParsedDocument {
	private CellData[] parts;
	private String headers;

	public ParsedDocument() {
	}

	public CellData[] getParts() {
		return parts;
	}

	public void setParts(CellData[] parts) {
		this.parts = parts;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
}

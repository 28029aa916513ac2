package TorteBex;

/** One part of a MIME multipart document. */
public class MimePart {
	/**
	 * Every field starts null. Nothing here parses or checks the values.
	 */
	private String name;
	private String contentType;
	private String contentTypeAttr;
	private String contentDisposition;
	private String contentDispositionAttr;
	private String contentEncoding;
	private String fileName;
	/**
	 * decodedString and decodedData are set separately; neither is derived from the other.
	 */
	private String decodedString;
	private String headers;
	private byte[] decodedData;

	public MimePart() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentTypeAttr() {
		return contentTypeAttr;
	}

	public void setContentTypeAttr(String contentTypeAttr) {
		this.contentTypeAttr = contentTypeAttr;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public String getContentDispositionAttr() {
		return contentDispositionAttr;
	}

	public void setContentDispositionAttr(String contentDispositionAttr) {
		this.contentDispositionAttr = contentDispositionAttr;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDecodedString() {
		return decodedString;
	}

	public void setDecodedString(String decodedString) {
		this.decodedString = decodedString;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	/**
	 * The array is stored as passed, not copied, so later changes by the caller show through.
	 */
	public void setDecodedData(byte[] decodedData) {
		this.decodedData = decodedData;
	}
}

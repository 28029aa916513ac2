package TorteBex;

/**
 * A MIME part whose content is held in memory, such as a message's text: content type and its
 * attributes, transfer encoding (0 7bit, 1 quoted-printable, 2 base64, 3 8bit) and the data.
 */
public class TextPart {
	private String contentType = "text/plain";
	private String contentTypeAttr = "";
	private int encoding = 0;
	/**
	 * Never null, because setData turns null into an empty array.
	 */
	private byte[] data = new byte[0];

	public TextPart() {
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		// Null becomes an empty content type rather than falling back to text/plain.
		this.contentType = TextUtil.nullToEmpty(contentType);
	}

	public String getContentTypeAttr() {
		return contentTypeAttr;
	}

	public void setContentTypeAttr(String attr) {
		this.contentTypeAttr = TextUtil.nullToEmpty(attr);
	}

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int encoding) throws CompressionException {
		// Only codes 0 to 3 are accepted, and an invalid code leaves the stored encoding
		// unchanged.
		if (encoding < 0 || encoding > 3) {
			throw new CompressionException(203, "Invalid encoding: " + encoding + ".");
		}
		this.encoding = encoding;
	}

	public byte[] getData() throws CompressionException {
		// Returns the stored array itself, so changes to it show in the part.
		return data;
	}

	public void setData(byte[] data) {
		// The caller's array is kept as given, not copied.
		this.data = data == null ? new byte[0] : data;
	}
}

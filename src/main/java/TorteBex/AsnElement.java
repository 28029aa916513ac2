package TorteBex;

/**
 * A DER element read from byte arrays through decode and written through encode and
 * writeTo. Once its content is read, decodeContent turns it into the element's own value.
 */
class AsnElement extends RecordBase {
	/** The number of content bytes. */
	int length;
	/** The number of bytes of the whole element: tag, length and content. */
	int totalLength;
	byte[] content;

	public void encode(EncodeBuffer out) throws SpreadsheetException {
		writeTo((AsnWriter) out);
	}

	public void writeTo(AsnWriter writer) throws CompressionException {
		// An element with no content writes nothing, not even its tag.
		if (content != null)
			writer.writeTagged(content, tagValue());
	}

	@Override
	protected void writeRaw(OutputBuffer out) {
		EncodeBuffer buffer = new EncodeBuffer();
		encode(buffer);
		out.write(buffer.toBytes());
	}

	@Override
	protected int finishParse(byte[] buffer, int offset) {
		int end = super.finishParse(buffer, offset);
		// Only a complete element sets content; totalLength, end minus head, counts the tag and
		// length bytes as well as the content.
		if (complete) {
			content = data;
			length = data.length;
			totalLength = end - head;
			decodeContent();
		}
		return end;
	}

	/** Called once the content is read. */
	protected void decodeContent() {
	}
}

package TorteBex;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER output. Records write their parts here, then make the whole the content of one
 * element with their tag (wrap and its other names).
 */
class OutputBuffer extends ByteArrayOutputStream {

	/**
	 * OutputStream declares this method as throwing IOException; overriding it without the throws
	 * clause lets records write arrays with no catch.
	 */
	@Override
	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public void append(byte[] bytes) {
		write(bytes);
	}

	public byte[] toBytes() {
		return toByteArray();
	}

	/**
	 * Writes one element: the tag, the DER length of the content and the content (empty when null).
	 */
	public void writeTagged(byte[] content, int tag) {
		// A null content is written as an element of length 0.
		int length = content == null ? 0 : content.length;
		// Only the low 8 bits of the tag are written, so a tag must fit in one byte.
		write(tag);
		// Short form: a length under 128 is a single byte.
		if (length < 0x80) {
			write(length);
		} else {
			// Long form: 0x80 plus the number of length bytes, then the length big-endian. For 300
			// (0x012C) the bytes are 0x82 0x01 0x2C.
			int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
			write(0x80 | count);
			for (int i = count - 1; i >= 0; i--)
				write(length >>> (8 * i));
		}
		if (length > 0)
			write(content, 0, length);
	}

	/**
	 * Makes everything written so far the content of one element with this tag.
	 */
	public void wrap(int tag) {
		// The content is copied before reset empties the buffer, so it can be written back as the
		// element's content.
		byte[] content = toByteArray();
		reset();
		writeTagged(content, tag);
	}

	/**
	 * This and the methods below are wrap under the names the records call.
	 */
	public void encloseWithTag(int tag) {
		wrap(tag);
	}

	public void wrapRecord(int tag) {
		wrap(tag);
	}

	public void writeRecordId(int tag) {
		wrap(tag);
	}

	public void writeType(int tag) {
		wrap(tag);
	}

	public void writeHeader(int tag) {
		wrap(tag);
	}
}

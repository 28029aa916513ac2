package TorteBex;

/** Reads DER elements one after the other (tag, definite length, content). */
class AsnReader {
	private final byte[] data;
	private int position, lastTag;

	AsnReader(byte[] data) {
		this.data = data;
	}

	/** Enters a SEQUENCE: its content is read next. */
	void readSequence() {
		if (readHeader() != 0x30)
			throw new AsnException(280, "ASN.1 SEQUENCE expected.");
		// Only the header is consumed, so position stays at the first element inside the sequence.
		readLength(0x30);
	}

	void skipVersion() {
		// The content of the version element is read and dropped.
		readContent();
	}

	/** The content of the next element; its tag is kept for getLastTag. */
	byte[] readContent() {
		int length = readLength(readHeader());
		byte[] content = java.util.Arrays.copyOfRange(data, position, position + length);
		position += length;
		return content;
	}

	int getLastTag() {
		return lastTag;
	}

	byte[] readObjectId() {
		return readContent();
	}

	void readNull() {
		readContent();
	}

	private int readHeader() {
		// A tag and at least one length byte must remain.
		if (position + 2 > data.length)
			throw new AsnException(280, "ASN.1 data is truncated.");
		lastTag = data[position++] & 0xFF;
		return lastTag;
	}

	private int readLength(int tag) {
		int first = data[position++] & 0xFF, length = first;
		// In the long form the low 7 bits count the length bytes, so 0x82 0x01 0x00 gives 256; a
		// byte below 0x80 is the length itself.
		if (first > 0x80) {
			length = 0;
			for (int i = 0; i < (first & 0x7F); i++)
				length = (length << 8) | (data[position++] & 0xFF);
		}
		// This rejects the indefinite length 0x80, an overflowed length, and a length that runs
		// past the end of the data.
		if (first == 0x80 || length < 0 || position + length > data.length)
			throw new AsnException(280, "Invalid ASN.1 length.");
		return length;
	}
}

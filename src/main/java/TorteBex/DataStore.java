package TorteBex;

import java.io.EOFException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Input buffer of a TDS data stream: little-endian numbers, UTF-16LE text, a mark to return to.
 */
class DataStore {
	private final ByteBuffer buffer;

	DataStore(byte[] data) {
		// wrap shares the array, so later changes to data are seen by the reads.
		this.buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	void mark() {
		// reset needs an earlier mark; a seek to before the mark discards it.
		buffer.mark();
	}

	void reset() {
		buffer.reset();
	}

	void seek(int offset) throws IOException {
		// offset equal to the limit is allowed: it stands at the end, and the next read throws
		// EOFException.
		if (offset < 0 || offset > buffer.limit()) {
			throw new EOFException("Offset " + offset + " is outside the data.");
		}
		buffer.position(offset);
	}

	/** n bytes; none for n of zero or less. */
	byte[] readBytes(int n) throws IOException {
		byte[] b = new byte[Math.max(n, 0)];
		try {
			// On underflow nothing is read and the position stays where it was.
			buffer.get(b);
		} catch (BufferUnderflowException e) {
			throw new EOFException("End of data.");
		}
		return b;
	}

	/** Text of byteCount bytes in UTF-16LE. */
	String readString(int byteCount) throws IOException {
		// byteCount should be even, two bytes per UTF-16 unit: 4 bytes give two characters.
		return new String(readBytes(byteCount), StandardCharsets.UTF_16LE);
	}

	int readUnsignedByte() throws IOException {
		return readBytes(1)[0] & 0xFF;
	}

	int readUnsignedShort() throws IOException {
		// The mask gives 0 to 65535: bytes FF FF read as 65535, not -1.
		return order(2).getShort() & 0xFFFF;
	}

	int readInt() throws IOException {
		return order(4).getInt();
	}

	long readLong() throws IOException {
		return order(8).getLong();
	}

	float readFloat() throws IOException {
		return order(4).getFloat();
	}

	double readDouble() throws IOException {
		return order(8).getDouble();
	}

	private ByteBuffer order(int n) throws IOException {
		// Each number is read from its own little-endian copy: bytes 01 00 give 1.
		return ByteBuffer.wrap(readBytes(n)).order(ByteOrder.LITTLE_ENDIAN);
	}
}

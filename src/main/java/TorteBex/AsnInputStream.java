package TorteBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * The stream the AsnStreamRecord elements are read from and written to: elements are read whole from
 * an input stream, and written into this buffer.
 */
class AsnInputStream extends OutputBuffer {
	private final InputStream in;
	/**
	 * This is -1 while no tag has been peeked; otherwise it holds the tag byte that was read
	 * ahead.
	 */
	private int next = -1;

	public AsnInputStream() {
		this(null);
	}

	public AsnInputStream(InputStream in) {
		this.in = in;
	}

	/** The tag of the next element, left in the stream. */
	public int peekTag() {
		if (next < 0)
			next = nextByte();
		return next;
	}

	/** Reads the next element whole: tag, length and content. */
	public byte[] readElement() {
		OutputBuffer element = new OutputBuffer();
		copyElement(element);
		return element.toByteArray();
	}

	private void copyElement(OutputBuffer out) {
		out.write(peekTag());
		// The peeked tag is now consumed, so the next peekTag reads a fresh byte.
		next = -1;
		int length = nextByte();
		out.write(length);
		// 0x80 is the indefinite length: nested elements are copied up to the end-of-contents
		// element with tag 0, and then that element too.
		if (length == 0x80) {
			while (peekTag() != 0)
				copyElement(out);
			copyElement(out);
			return;
		}
		if (length > 0x80) {
			int count = length & 0x7F;
			// At most 4 length bytes are accepted, so the length fits in an int.
			if (count > 4)
				throw new AsnException("Length of " + count + " bytes is too long.");
			for (length = 0; count > 0; count--) {
				int b = nextByte();
				out.write(b);
				length = (length << 8) | b;
			}
			// Four length bytes with the top bit set overflow into a negative int, for example
			// 0x80000000.
			if (length < 0)
				throw new AsnException("Length " + (length & 0xFFFFFFFFL) + " is too long.");
		}
		byte[] content = new byte[length];
		try {
			// readNBytes reads until it has length bytes or the stream ends; fewer bytes mean the
			// input ended inside the content.
			if (in.readNBytes(content, 0, length) < length)
				throw new AsnException("Unexpected end of input inside an element.");
		} catch (IOException e) {
			throw new AsnException(e);
		}
		out.write(content);
	}

	private int nextByte() {
		int b;
		try {
			b = in.read();
		} catch (IOException e) {
			throw new AsnException(e);
		}
		if (b < 0)
			throw new AsnException("Unexpected end of input inside an element.");
		return b;
	}
}

package TorteBex;

import java.util.Arrays;

/**
 * One DER element: a tag, a length and the content. Without a tag of its own it takes any element
 * as it comes.
 *
 * Writing: records override one of write, encode and writeTo, and each of the three names reaches
 * that override; without one the element writes its tag around its content.
 *
 * Reading resumes: consume (and read, parse, parseBody, transform and decode when called on another
 * element) reads the tag and length, then runs the content steps read, parse, parseBody, transform
 * and decode, of which a record overrides one. A call returns the offset reached; when the input
 * ends early, the call is repeated from there with the same input and more bytes after it. The
 * finishing steps (finishParse and its other names) skip to the end of the content and set complete.
 */
class RecordBase {
	/** The element's tag. Records set it as recordId or recordType; the first non-zero one counts. */
	int tag;
	int recordId;
	int recordType;
	/** The content; null when the element is absent and writes nothing. */
	byte[] data;
	/** Read completely. valid, present and matched are the names other records read it under. */
	boolean complete;
	boolean valid;
	boolean present;
	boolean matched;
	/** The length is indefinite: the content ends with two zero bytes. */
	boolean doubleByte;
	/** Offsets of the tag, of the content and of the content's end (-1 while indefinite). */
	int head;
	int start;
	int limit;

	private boolean strict = true;
	private boolean active;
	private boolean headerRead;
	private boolean inContent;
	private boolean writing;

	/** End of the content being read around the current element, so none runs past it. */
	private static final ThreadLocal<int[]> BOUND = ThreadLocal.withInitial(() -> new int[] { Integer.MAX_VALUE });

	public RecordBase() {
	}

	public void write(OutputBuffer out) throws WriteException {
		encode(out);
	}

	public void encode(OutputBuffer out) throws WriteException {
		writeTo(out);
	}

	public void writeTo(OutputBuffer out) throws WriteException {
		// With none of write, encode or writeTo overridden, the three call round to here again.
		// The flag then sends it to writeRaw instead of recursing forever.
		if (writing) {
			writeRaw(out);
			return;
		}
		writing = true;
		try {
			write(out);
		} finally {
			writing = false;
		}
	}

	/** Writes the element as it stands: its tag around its content, nothing when absent. */
	protected void writeRaw(OutputBuffer out) throws WriteException {
		if (data != null)
			out.writeTagged(data, tagValue());
	}

	/**
	 * Reads the element at offset, or as much of it as the input holds, and returns the offset
	 * reached. A complete element reads nothing more.
	 */
	public int consume(byte[] buffer, int offset) {
		if (complete)
			return offset;
		int[] bound = BOUND.get();
		int outer = bound[0];
		int pos = offset;
		if (!headerRead) {
			// An element cannot begin where the enclosing content already ends.
			if (pos >= outer)
				throw new AsnException("Element missing at offset " + pos + ": the enclosing element ends there.");
			// The input is too short for tag and length. Nothing is recorded, and offset comes
			// back for a retry.
			if (pos + 2 > buffer.length)
				return offset;
			int found = buffer[pos++] & 0xFF;
			int expected = tagValue();
			if (strict && expected != 0 && found != expected)
				throw new AsnException(222, "Expected tag 0x" + Integer.toHexString(expected) + " but found 0x"
						+ Integer.toHexString(found) + " at offset " + offset + ".");
			int length = buffer[pos++] & 0xFF;
			// 0x80 is the indefinite length. It is kept as -1, and the content is ended by two
			// zero bytes.
			if (length == 0x80) {
				length = -1;
			} else if (length > 0x80) {
				// In the long form, 0x82 0x01 0x00 gives count 2 and length 256.
				int count = length & 0x7F;
				// Four length bytes with the top bit set come out negative, which the length < -1
				// test below rejects.
				if (count > 4)
					throw new AsnException("Length of " + count + " bytes at offset " + offset + " is too long.");
				if (pos + count > buffer.length)
					return offset;
				for (length = 0; count > 0; count--)
					length = (length << 8) | (buffer[pos++] & 0xFF);
			}
			// The long cast keeps pos + length from overflowing before it is compared to the
			// bound.
			if (length < -1 || (length >= 0 && (long) pos + length > outer))
				throw new AsnException("Element at offset " + offset + " runs past the end of its enclosing element.");
			if (expected == 0 || !strict)
				tag = found;
			doubleByte = length < 0;
			head = offset;
			start = pos;
			limit = doubleByte ? -1 : pos + length;
			headerRead = true;
		}
		// Header fields stay set, so a retry after the input ran out resumes in the content step.
		// Children are bounded by this element's end, or by the outer bound while the length is
		// indefinite.
		bound[0] = doubleByte ? outer : limit;
		inContent = true;
		try {
			return read(buffer, pos);
		} finally {
			inContent = false;
			bound[0] = outer;
		}
	}

	/**
	 * Inside the content, each step passes to the next, ending in finishParse. Called from
	 * outside, it starts with consume to read the header.
	 */
	protected int read(byte[] buffer, int offset) {
		return inContent ? parse(buffer, offset) : consume(buffer, offset);
	}

	protected int parse(byte[] buffer, int offset) {
		return inContent ? parseBody(buffer, offset) : consume(buffer, offset);
	}

	protected int parseBody(byte[] buffer, int offset) {
		return inContent ? transform(buffer, offset) : consume(buffer, offset);
	}

	protected int transform(byte[] buffer, int offset) {
		return inContent ? decode(buffer, offset) : consume(buffer, offset);
	}

	protected int decode(byte[] buffer, int offset) {
		return inContent ? finishParse(buffer, offset) : consume(buffer, offset);
	}

	/**
	 * Skips from offset to the end of the content (past the two zero bytes when the length is
	 * indefinite), keeps the content in data and sets complete. Returns offset while the input
	 * does not reach that far.
	 */
	protected int finishParse(byte[] buffer, int offset) {
		int pos = offset;
		int end;
		if (doubleByte) {
			// This skips whole child elements up to the two zero bytes. A child cut off by the
			// input's end returns the progress so far.
			while (pos + 2 <= buffer.length && (buffer[pos] != 0 || buffer[pos + 1] != 0)) {
				int next = elementEnd(buffer, pos);
				if (next < 0)
					return pos;
				pos = next;
			}
			if (pos + 2 > buffer.length)
				return pos;
			end = pos;
			pos += 2;
		} else {
			// The content step read past the declared length.
			if (pos > limit)
				throw new AsnException("Content at offset " + start + " runs past its length.");
			if (buffer.length < limit)
				return pos;
			end = pos = limit;
		}
		data = Arrays.copyOfRange(buffer, start, end);
		setComplete(true);
		return pos;
	}

	protected int parseRemaining(byte[] buffer, int offset) {
		return finishParse(buffer, offset);
	}

	protected int readTail(byte[] buffer, int offset) {
		return finishParse(buffer, offset);
	}

	protected int processRemainder(byte[] buffer, int offset) {
		return finishParse(buffer, offset);
	}

	protected int parseTrailer(byte[] buffer, int offset) {
		return finishParse(buffer, offset);
	}

	/**
	 * The end offset of the element at offset, or -1 when the input does not hold all of it.
	 */
	static int elementEnd(byte[] buffer, int offset) {
		// The tag is taken as one byte. The result is -1 when even the length byte is missing.
		int pos = offset + 1;
		if (pos >= buffer.length)
			return -1;
		int length = buffer[pos++] & 0xFF;
		if (length == 0x80) {
			while (pos + 2 <= buffer.length && (buffer[pos] != 0 || buffer[pos + 1] != 0)) {
				pos = elementEnd(buffer, pos);
				if (pos < 0)
					return -1;
			}
			return pos + 2 <= buffer.length ? pos + 2 : -1;
		}
		if (length > 0x80) {
			int count = length & 0x7F;
			if (count > 4)
				throw new AsnException("Length of " + count + " bytes at offset " + offset + " is too long.");
			if (pos + count > buffer.length)
				return -1;
			for (length = 0; count > 0; count--)
				length = (length << 8) | (buffer[pos++] & 0xFF);
		}
		long end = (long) pos + length;
		return length >= 0 && end <= buffer.length ? (int) end : -1;
	}

	protected void setComplete(boolean done) {
		complete = valid = present = matched = done;
	}

	/**
	 * Clears the completion. What was read stays, so reading on from where the element ended
	 * finishes it again without reading more.
	 */
	public void reset() {
		// headerRead stays set too, so the next consume goes straight to the content step at the
		// offset it is given.
		setComplete(false);
	}

	/** The tag at offset, or -1 past the input's end. */
	int peekTag(byte[] buffer, int offset) {
		return offset < buffer.length ? buffer[offset] & 0xFF : -1;
	}

	int readWord(byte[] buffer, int offset) {
		return peekTag(buffer, offset);
	}

	int readInt(byte[] buffer, int offset) {
		return peekTag(buffer, offset);
	}

	int readByte(byte[] buffer, int offset) {
		return offset < buffer.length ? buffer[offset] & 0xFF : -1;
	}

	/** Whether the input ends at offset, or the content around this element does. */
	static boolean atEnd(byte[] buffer, int offset) {
		return offset >= buffer.length || offset >= BOUND.get()[0];
	}

	int tagValue() {
		// tag wins over recordType, which wins over recordId, and 0 means none. A 0 result accepts
		// any tag.
		return tag != 0 ? tag : recordType != 0 ? recordType : recordId;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/** A strict element refuses another tag than its own; otherwise it takes any element. */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/** Whether an optional element is there, to be written and read. */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isPresent() {
		// This reads active, not the present field that setComplete sets.
		return active;
	}

	public void setPresent(boolean present) {
		this.active = present;
	}
}

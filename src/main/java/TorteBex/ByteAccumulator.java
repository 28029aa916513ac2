package TorteBex;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Growable byte buffer: appends bytes, or text in its encoding (UTF-8 unless set), and hands back
 * the bytes or their text.
 */
public class ByteAccumulator {
	private byte[] data = new byte[256];
	private int count;
	private Charset encoding = Charset.forName("UTF-8");

	public ByteAccumulator() {
	}

	public void setEncoding(String encoding) {
		// Applies to later appends and to getString; bytes already held are not re-encoded.
		this.encoding = Charset.forName(encoding);
	}

	public void append(byte[] b, int offset, int length) {
		if (count + length > data.length) {
			// Grows to double size or to exactly enough: count 100 plus 600 bytes on 256 gives
			// 700.
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + length));
		}
		System.arraycopy(b, offset, data, count, length);
		count += length;
	}

	public void append(String text) {
		byte[] b = text.getBytes(encoding);
		append(b, 0, b.length);
	}

	public int length() {
		return count;
	}

	public void reset() {
		// Keeps the array and its capacity; old bytes stay until overwritten.
		count = 0;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, count);
	}

	/** The bytes from start up to, not including, end. */
	public byte[] getBytes(int start, int end) {
		// Bounds are checked against the array, not against count.
		return Arrays.copyOfRange(data, start, end);
	}

	public String getString() {
		return new String(data, 0, count, encoding);
	}

	/** Index of the first whole match of needle inside hay[from, to), or -1. */
	public static int indexOf(byte[] hay, byte[] needle, int from, int to) {
		for (int i = from; i + needle.length <= to; i++) {
			int j = 0;
			while (j < needle.length && hay[i + j] == needle[j]) {
				j++;
			}
			if (j == needle.length) {
				return i;
			}
		}
		return -1;
	}
}

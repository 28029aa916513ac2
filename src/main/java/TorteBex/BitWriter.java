package TorteBex;

import java.io.ByteArrayOutputStream;

/** Collects bits least significant first, as DEFLATE packs them (RFC 1951 3.1.1). */
public class BitWriter {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * bits holds the pending byte and count its filled bits, 0 to 7 between calls.
	 */
	private int bits, count;

	/** Writes the low bitCount bits of value, lowest first. */
	public void writeBits(int value, int bitCount) {
		for (int i = 0; i < bitCount; i++) {
			// Bit i of value goes to position count; writing 5 in 3 bits from empty leaves bits 5
			// and count 3.
			bits |= ((value >>> i) & 1) << count;
			if (++count == 8) {
				out.write(bits);
				bits = count = 0;
			}
		}
	}

	/** The bytes written, the last one padded with zero bits. */
	public byte[] toByteArray() {
		byte[] done = out.toByteArray();
		if (count == 0)
			return done;
		byte[] all = java.util.Arrays.copyOf(done, done.length + 1);
		all[done.length] = (byte) bits;
		return all;
	}
}

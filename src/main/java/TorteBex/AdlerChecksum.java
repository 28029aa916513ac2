package TorteBex;

import java.util.zip.Adler32;

/** Adler-32 (RFC 1950) through the JDK, given as 4 big-endian bytes. */
public class AdlerChecksum {
	private final Adler32 adler = new Adler32();

	public void update(byte[] b, int off, int len) {
		adler.update(b, off, len);
	}

	public byte[] toBytes() {
		long v = adler.getValue();
		// The 32-bit value sits in the low bits of the long and goes out most significant byte
		// first.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}

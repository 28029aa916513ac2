package TorteBex;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads key blobs, each a 4-byte big-endian length followed by that many bytes. */
public class KeyDataReader {
	private final DataInputStream in;

	public KeyDataReader(byte[] data) {
		in = new DataInputStream(new java.io.ByteArrayInputStream(data));
	}

	public byte[] readBytes() throws IOException {
		int length = in.readInt();
		// The length is checked against the remaining bytes before allocating, so a corrupt or
		// negative length cannot size the array.
		if (length < 0 || length > in.available())
			throw new IOException("Invalid key data length.");
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}
}

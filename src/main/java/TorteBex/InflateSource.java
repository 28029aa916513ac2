package TorteBex;

import java.io.IOException;
import java.io.InputStream;

/** Compressed input that grows as more arrives; reading takes what is there. */
public class InflateSource extends InputStream {
	private byte[] data;
	private int position;
	private boolean closed;

	public InflateSource(byte[] data) {
		// The caller's array is copied, so later changes to it do not reach the stream.
		this.data = data.clone();
	}

	public void append(byte[] b, int off, int len) throws IOException {
		if (closed)
			throw new IOException("Stream closed.");
		// Keeps only the unread bytes plus the new ones, so consumed input is dropped and position
		// restarts at 0.
		byte[] rest = new byte[data.length - position + len];
		System.arraycopy(data, position, rest, 0, data.length - position);
		System.arraycopy(b, off, rest, data.length - position, len);
		data = rest;
		position = 0;
	}

	@Override
	public int available() {
		return data.length - position;
	}

	@Override
	public int read() {
		return position < data.length ? data[position++] & 0xFF : -1;
	}

	/** Takes up to len bytes; -1 when none is there now. */
	@Override
	public int read(byte[] b, int off, int len) {
		int count = Math.min(len, available());
		if (count <= 0)
			return len == 0 ? 0 : -1;
		System.arraycopy(data, position, b, off, count);
		position += count;
		return count;
	}

	@Override
	public void close() {
		closed = true;
	}
}

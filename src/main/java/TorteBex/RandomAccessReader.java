package TorteBex;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Positioned reads from a random-access file. */
class RandomAccessReader {
	private final RandomAccessFile file;

	RandomAccessReader(RandomAccessFile file) {
		this.file = file;
	}

	void seek(long pos) throws IOException {
		file.seek(pos);
	}

	byte readByte() throws IOException {
		// At end of file this throws EOFException.
		return file.readByte();
	}

	/**
	 * May read fewer than len bytes; returns -1 at end of file.
	 */
	int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}
}

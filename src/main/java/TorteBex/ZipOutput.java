package TorteBex;

import java.io.IOException;

/** Where zip entry data is written: the archive's output, or a stream layered on it. */
public interface ZipOutput {
	/**
	 * Writes b[off] up to b[off + len - 1].
	 */
	void writeBytes(byte[] b, int off, int len) throws IOException;

	void flush() throws IOException;
}

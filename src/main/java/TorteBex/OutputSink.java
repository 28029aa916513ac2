package TorteBex;

import java.io.IOException;

/**
 * Where a component writes its bytes.
 */
public interface OutputSink {
	/**
	 * Takes len bytes of b starting at off, as OutputStream.write does.
	 */
	void write(byte[] b, int off, int len) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}

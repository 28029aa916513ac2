package TorteBex;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decompresses DEFLATE data, with a zlib header and trailer when one is expected, through
 * java.util.zip.Inflater. In continuous mode a read that runs out of input returns 0, and the
 * stream goes on when more input has been appended to the source.
 */
public class InflaterStream extends InputStream {
	private final InputStream source;
	private final byte[] chunk = new byte[8192];
	private Inflater inflater;
	private boolean headerExpected = true, continuous;

	public InflaterStream(InputStream source) {
		this.source = source;
	}

	public void setHeaderExpected(boolean headerExpected) {
		this.headerExpected = headerExpected;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int count = read(one, 0, 1);
		// A 0 from a continuous read also comes back as -1 here.
		return count > 0 ? one[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (inflater == null)
			inflater = new Inflater(!headerExpected);
		try {
			while (true) {
				int count = inflater.inflate(b, off, len);
				// A zero-length request returns 0 without touching the source.
				if (count > 0 || len == 0)
					return count;
				// Reached only after inflate gave nothing. finished means the DEFLATE stream has
				// ended.
				if (inflater.finished())
					return -1;
				if (inflater.needsDictionary())
					throw new IOException("A preset dictionary is not supported.");
				int read = source.read(chunk, 0, chunk.length);
				if (read <= 0) {
					// Here 0 means no output yet, not end of data. The inflater keeps its state
					// for the next read.
					if (continuous)
						return 0;
					throw new IOException("Unexpected end of compressed data.");
				}
				inflater.setInput(chunk, 0, read);
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException {
		if (inflater != null)
			inflater.end();
		source.close();
	}
}

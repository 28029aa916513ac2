package TorteBex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Raw DEFLATE output through java.util.zip.Deflater. Subclasses frame it: writeHeader runs before
 * the first compressed byte, writeTrailer after the last. With sync flush on, flush ends the
 * output on a byte boundary so everything written so far can be inflated.
 */
public class DeflaterStream extends OutputStream {
	protected final ZipOutput target;
	private final OutputStream output;
	/**
	 * The true (nowrap) flag gives raw DEFLATE with no zlib header or checksum, so framing is left
	 * to writeHeader and writeTrailer.
	 */
	private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private final byte[] chunk = new byte[8192];
	private boolean syncFlush, started, closed;

	public DeflaterStream(OutputStream output) {
		this.output = output;
		this.target = new ZipOutput() {
			public void writeBytes(byte[] b, int off, int len) throws IOException {
				DeflaterStream.this.output.write(b, off, len);
			}

			public void flush() throws IOException {
				DeflaterStream.this.output.flush();
			}
		};
	}

	public void setSyncFlush(boolean syncFlush) {
		this.syncFlush = syncFlush;
	}

	public void setLevel(int level) {
		deflater.setLevel(level);
	}

	protected void writeHeader() throws IOException {
	}

	protected void writeTrailer() throws IOException {
	}

	/**
	 * The header is written once, on first use. Closing a stream that was never written to still
	 * writes the header, an empty deflate block and the trailer.
	 */
	private void start() throws IOException {
		if (!started) {
			started = true;
			writeHeader();
		}
	}

	private void drain(int flushMode) throws IOException {
		int count;
		// One deflate call fills at most 8192 bytes, so this loops until it returns 0.
		while ((count = deflater.deflate(chunk, 0, chunk.length, flushMode)) > 0)
			target.writeBytes(chunk, 0, count);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (closed)
			throw new IOException("Stream closed.");
		start();
		deflater.setInput(b, off, len);
		// All input of this call is consumed before returning, so the caller may reuse its array.
		while (!deflater.needsInput())
			drain(Deflater.NO_FLUSH);
	}

	@Override
	public void flush() throws IOException {
		// Without sync flush, pending compressed data stays inside the Deflater; only the
		// underlying stream is flushed.
		if (syncFlush && !closed) {
			start();
			drain(Deflater.SYNC_FLUSH);
		}
		output.flush();
	}

	/** Finishes the compressed data, writes the trailer and closes the output. */
	@Override
	public void close() throws IOException {
		if (closed)
			return;
		start();
		// finish, then draining until finished, emits the final block. The trailer must follow
		// every compressed byte.
		deflater.finish();
		while (!deflater.finished())
			drain(Deflater.NO_FLUSH);
		closed = true;
		// Frees the Deflater's native memory; it cannot be used after this.
		deflater.end();
		writeTrailer();
		output.close();
	}
}

package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * Builds a multipart MIME body (RFC 2045, 2046) from its parts: part 0, a TextPart, is the text;
 * more parts (Attachments) follow. encodeHeaders gives the top-level headers and writes the body
 * to the output set; encode keeps the body in memory instead.
 */
public class MimeEncoder {
	private static final String[] ENCODINGS = {"7bit", "quoted-printable", "base64", "8bit"};
	private static final String[] MESSAGE_TYPES = {"multipart/alternative", "multipart/mixed", "multipart/related"};

	private final Vector parts = new Vector();
	private int bufferSize = 4096;
	/**
	 * 1 is multipart/mixed, the default here and after reset.
	 */
	private int messageType = 1;
	/**
	 * -1 leaves the top-level Content-Transfer-Encoding header out.
	 */
	private int transferEncoding = -1;
	private OutputStream output;
	private String boundary;
	/**
	 * Empty until encode runs; reset empties it again.
	 */
	private byte[] encodedBytes = new byte[0];

	/**
	 * Both arguments are ignored.
	 */
	public MimeEncoder(Object parent, Object context) {
	}

	/** The size of the pieces the encoded data is written in. */
	public void setBufferSize(int size) {
		// Sizes below 76 are raised to 76; for example, 10 becomes 76.
		bufferSize = Math.max(size, 76);
	}

	/** The parts, live; part 0 is the text. */
	public Vector getParts() {
		return parts;
	}

	/** Drops every part after the text, the output and the encoded body. */
	public void reset() {
		// Keeps the text part if there is one: 3 parts shrink to 1, and 0 stay 0.
		parts.setSize(Math.min(parts.size(), 1));
		messageType = 1;
		transferEncoding = -1;
		output = null;
		boundary = null;
		encodedBytes = new byte[0];
	}

	/** 0 multipart/alternative, 1 multipart/mixed, 2 multipart/related. */
	public void setMessageType(int type) throws CompressionException {
		if (type < 0 || type >= MESSAGE_TYPES.length) {
			throw new CompressionException(204, "Invalid message type: " + type + ".");
		}
		messageType = type;
	}

	public void setOutput(OutputStream out) {
		output = out;
	}

	/** The Content-Transfer-Encoding named in the top-level headers, -1 for none. */
	public void setTransferEncoding(int encoding) {
		transferEncoding = encoding;
	}

	/**
	 * Every part must be a TextPart, Attachments included, or the cast fails.
	 */
	private TextPart part(int index) throws CompressionException {
		if (index < 0 || index >= parts.size()) {
			throw new CompressionException(202, "Invalid part index: " + index + ".");
		}
		return (TextPart) parts.get(index);
	}

	public byte[] getPartData(int index) throws CompressionException {
		return part(index).getData();
	}

	public void setPartData(int index, byte[] data) throws CompressionException {
		part(index).setData(data);
	}

	public void setPartEncoding(int index, int encoding) throws CompressionException {
		part(index).setEncoding(encoding);
	}

	public void setPartContentType(int index, String type) throws CompressionException {
		part(index).setContentType(type);
	}

	public void setPartContentTypeAttr(int index, String attr) throws CompressionException {
		part(index).setContentTypeAttr(attr);
	}

	/** Encodes the body into memory (see getEncodedBytes). */
	public void encode() throws CompressionException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeBody(out);
		encodedBytes = out.toByteArray();
	}

	public byte[] getEncodedBytes() {
		return encodedBytes;
	}

	/** The top-level headers; with an output set, the body is written to it, which is then closed. */
	public String encodeHeaders() throws CompressionException {
		if (output != null) {
			// The output is cleared before writing, so a second call writes nothing and returns
			// only headers. The stream is closed even when writing fails.
			try (OutputStream out = output) {
				output = null;
				writeBody(out);
			} catch (IOException e) {
				throw new CompressionException(e);
			}
		}
		// boundary() returns the value the body used, since it is made once and kept until reset.
		return "MIME-Version: 1.0\r\nContent-Type: " + MESSAGE_TYPES[messageType] + ";\r\n\tboundary=\""
				+ boundary() + "\"\r\n"
				+ (transferEncoding >= 0 ? "Content-Transfer-Encoding: " + ENCODINGS[transferEncoding] + "\r\n" : "");
	}

	/**
	 * The headers of a message that is the text part alone (no attachments); the part's data is
	 * written to the output set, which is then closed.
	 */
	public String encodeText() throws CompressionException {
		// The output is cleared before use and closed even on failure, so it serves one call only.
		try (OutputStream out = output) {
			output = null;
			writeData(out, part(0));
		} catch (IOException e) {
			throw new CompressionException(e);
		}
		// Headers of part 0 alone, with no multipart boundary.
		return "MIME-Version: 1.0\r\n" + partHeaders(part(0));
	}

	private String boundary() {
		if (boundary == null) {
			// Built from the clock and this object's hash code, then cached so the headers and the
			// body agree.
			boundary = "----=_Part_" + Long.toHexString(System.nanoTime()) + "_" + Integer.toHexString(hashCode());
		}
		return boundary;
	}

	/** Quoted-printable (RFC 2045 6.7) of text, line by line, so its line breaks stay CRLF. */
	private static byte[] quotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 maps each byte to one char and back, so no byte changes. The limit -1 keeps
		// trailing empty lines.
		String[] lines = new String(data, StandardCharsets.ISO_8859_1).split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// CR, LF and CRLF all come out as CRLF; for example, "a\nb" becomes "a\r\nb".
			out.writeBytes(i > 0 ? new byte[] {'\r', '\n'} : new byte[0]);
			// An empty line is written as nothing, so blank lines stay blank.
			if (lines[i].length() > 0) {
				out.writeBytes(MultiFormatCodec.encodeQuotedPrintable(lines[i].getBytes(StandardCharsets.ISO_8859_1)));
			}
		}
		return out.toByteArray();
	}

	private void writeBody(OutputStream out) throws CompressionException {
		try {
			for (int i = 0; i < parts.size(); i++) {
				TextPart part = part(i);
				// Part headers are written as UTF-8; the empty line after them ends the headers.
				out.write(("--" + boundary() + "\r\n" + partHeaders(part) + "\r\n").getBytes(StandardCharsets.UTF_8));
				writeData(out, part);
				// This CRLF belongs to the following delimiter, not to the part data.
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			// The closing delimiter is the boundary followed by "--".
			out.write(("--" + boundary() + "--\r\n").getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	private static String partHeaders(TextPart part) {
		StringBuilder head = new StringBuilder("Content-Type: ").append(part.getContentType());
		// The attribute must not be null; an empty one adds nothing.
		if (part.getContentTypeAttr().length() > 0) {
			head.append("; ").append(part.getContentTypeAttr());
		}
		if (part instanceof Attachment) {
			head.append(";\r\n\tname=\"").append(((Attachment) part).getName()).append('"');
		}
		// The encoding indexes ENCODINGS: 0 7bit, 1 quoted-printable, 2 base64, 3 8bit. Any other
		// value fails with an index error.
		head.append("\r\nContent-Transfer-Encoding: ").append(ENCODINGS[part.getEncoding()]).append("\r\n");
		if (part instanceof Attachment) {
			head.append("Content-Disposition: attachment;\r\n\tfilename=\"")
					.append(((Attachment) part).getFileName()).append("\"\r\n");
		}
		return head.toString();
	}

	/** The part's data in its transfer encoding, written in pieces of the buffer size. */
	private void writeData(OutputStream out, TextPart part) throws IOException, CompressionException {
		byte[] data = part.getData();
		// Only 1 and 2 change the bytes; the MIME Base64 encoder breaks lines at 76 characters
		// with CRLF. 7bit and 8bit pass data as it is.
		byte[] encoded = part.getEncoding() == 2 ? Base64.getMimeEncoder().encode(data)
				: part.getEncoding() == 1 ? quotedPrintable(data) : data;
		// Chunking only limits write sizes; 10000 bytes at 4096 go out as 4096, 4096 and 1808.
		for (int at = 0; at < encoded.length; at += bufferSize) {
			out.write(encoded, at, Math.min(bufferSize, encoded.length - at));
		}
	}
}

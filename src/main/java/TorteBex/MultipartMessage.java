package TorteBex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * MIME multipart message: encodeMessage builds the message from its parts and decodeMessage
 * splits one (through DelimitedStream) back into parts. A part's body is sent as its decoded data,
 * or else its decoded string in the CharSet setting, coded by its Content-Transfer-Encoding
 * (base64 or quoted-printable, anything else as is).
 */
public class MultipartMessage {
	private static final String CRLF = "\r\n";

	private final List<MimePart> parts = new ArrayList<MimePart>();
	private String headerText = "";
	private String boundary;
	private String inputBoundary;
	private boolean includeHeaders;
	private Charset charset = Charset.forName("UTF-8");
	private byte[] message = new byte[0];
	private String encodedHeaders = "";

	public MultipartMessage() {
	}

	/** Takes "Name=Value" settings: GUIAvailable, IncludeHeaders, CharSet. */
	public String config(String setting) {
		int eq = setting.indexOf('=');
		String name = eq < 0 ? setting : setting.substring(0, eq);
		String value = eq < 0 ? "" : setting.substring(eq + 1);
		if (name.equalsIgnoreCase("IncludeHeaders")) {
			// Any value other than "true" (any case) turns the headers off.
			includeHeaders = value.equalsIgnoreCase("true");
		} else if (name.equalsIgnoreCase("CharSet")) {
			// An unknown or empty name throws from Charset.forName and keeps the previous charset.
			charset = Charset.forName(value);
		} else if (!name.equalsIgnoreCase("GUIAvailable")) {
			// GUIAvailable is accepted and ignored.
			throw new IllegalArgumentException("Unknown setting: " + name);
		}
		return "";
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setBoundary(String boundary) {
		this.boundary = boundary;
	}

	public void setInputBoundary(String boundary) {
		this.inputBoundary = boundary;
	}

	public void addPart() {
		parts.add(new MimePart());
	}

	public int getPartCount() {
		return parts.size();
	}

	public void setPartDecodedString(int i, String v) { parts.get(i).setDecodedString(v); }
	public String getPartDecodedString(int i) { return parts.get(i).getDecodedString(); }
	public void setPartDecodedData(int i, byte[] v) { parts.get(i).setDecodedData(v); }
	public byte[] getPartDecodedData(int i) { return parts.get(i).getDecodedData(); }
	public void setPartContentType(int i, String v) { parts.get(i).setContentType(v); }
	public String getPartContentType(int i) { return parts.get(i).getContentType(); }
	public void setPartContentTypeAttr(int i, String v) { parts.get(i).setContentTypeAttr(v); }
	public String getPartContentTypeAttr(int i) { return parts.get(i).getContentTypeAttr(); }
	public void setPartContentDisposition(int i, String v) { parts.get(i).setContentDisposition(v); }
	public String getPartContentDisposition(int i) { return parts.get(i).getContentDisposition(); }
	public void setPartContentDispositionAttr(int i, String v) { parts.get(i).setContentDispositionAttr(v); }
	public String getPartContentDispositionAttr(int i) { return parts.get(i).getContentDispositionAttr(); }
	public void setPartContentEncoding(int i, String v) { parts.get(i).setContentEncoding(v); }
	public String getPartContentEncoding(int i) { return parts.get(i).getContentEncoding(); }
	public void setPartFileName(int i, String v) { parts.get(i).setFileName(v); }
	public String getPartFileName(int i) { return parts.get(i).getFileName(); }
	public void setPartName(int i, String v) { parts.get(i).setName(v); }
	public String getPartName(int i) { return parts.get(i).getName(); }
	public void setPartHeaders(int i, String v) { parts.get(i).setHeaders(v); }
	public String getPartHeaders(int i) { return parts.get(i).getHeaders(); }

	public byte[] getMessage() {
		return message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	/** The message's own headers (its Content-Type with the boundary, then the header text). */
	public String getEncodedHeaders() {
		return encodedHeaders;
	}

	public void encodeMessage() {
		// Without a set boundary, one is made from "boundary" and a random UUID with its dashes
		// removed, so each call without one gives a new boundary.
		String b = boundary != null ? boundary : "boundary" + UUID.randomUUID().toString().replace("-", "");
		// The boundary is quoted here. The header text is trimmed, so a trailing line break in it
		// can't end the header block early.
		encodedHeaders = "Content-Type: multipart/form-data; boundary=\"" + b + "\""
				+ (StringUtils.isNullOrEmpty(headerText) ? "" : CRLF + headerText.trim());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With IncludeHeaders the message starts with its own headers and a blank line, which
		// decodeMessage reads back as headerText.
		if (includeHeaders) {
			write(out, encodedHeaders + CRLF + CRLF);
		}
		for (MimePart part : parts) {
			StringBuilder h = new StringBuilder("--").append(b).append(CRLF);
			// A part with no disposition is sent as form-data.
			h.append("Content-Disposition: ").append(orDefault(part.getContentDisposition(), "form-data"));
			if (part.getName() != null) {
				h.append("; name=\"").append(part.getName()).append('"');
			}
			if (part.getFileName() != null) {
				h.append("; filename=\"").append(part.getFileName()).append('"');
			}
			appendAttr(h, part.getContentDispositionAttr());
			if (part.getContentType() != null) {
				h.append(CRLF).append("Content-Type: ").append(part.getContentType());
				appendAttr(h, part.getContentTypeAttr());
			}
			if (part.getContentEncoding() != null) {
				h.append(CRLF).append("Content-Transfer-Encoding: ").append(part.getContentEncoding());
			}
			if (!StringUtils.isNullOrEmpty(part.getHeaders())) {
				h.append(CRLF).append(part.getHeaders().trim());
			}
			write(out, h.append(CRLF).append(CRLF).toString());
			// Decoded data takes precedence over the decoded string. With neither set, the body is
			// empty.
			byte[] body = part.getDecodedData() != null ? part.getDecodedData()
					: orDefault(part.getDecodedString(), "").getBytes(charset);
			body = code(body, part.getContentEncoding(), true);
			out.write(body, 0, body.length);
			// This CRLF belongs to the next delimiter ("\r\n--" plus boundary), which is how
			// decodeMessage finds the end of the body.
			write(out, CRLF);
		}
		write(out, "--" + b + "--" + CRLF);
		message = out.toByteArray();
	}

	public void decodeMessage() {
		parts.clear();
		// ISO-8859-1 maps each byte to one char, so string indexes here equal byte offsets in
		// message (bodyStart is used on both).
		String text = new String(message, Charset.forName("ISO-8859-1"));
		int bodyStart = 0;
		String b = inputBoundary;
		// A message not starting with "--" is taken to begin with its own header block.
		if (!text.startsWith("--")) {
			int end = text.indexOf(CRLF + CRLF);
			int sep = 4;
			// A bare-LF blank line is used when it comes before the CRLF one. sep is the length of
			// whichever separator was found.
			if (end < 0 || (text.indexOf("\n\n") >= 0 && text.indexOf("\n\n") < end)) {
				end = text.indexOf("\n\n");
				sep = 2;
			}
			if (end < 0) {
				throw new CompressionException(305, "The message has no parts.");
			}
			headerText = text.substring(0, end);
			bodyStart = end + sep;
			if (b == null) {
				// A boundary given by setInputBoundary takes precedence over the one in the
				// Content-Type header.
				b = param(headerValue(headerText, "Content-Type"), "boundary");
			}
		}
		// Otherwise the boundary is the first body line less its leading "--", e.g. "--xyz\r\n"
		// gives "xyz".
		if (b == null) {
			int eol = text.indexOf('\n', bodyStart);
			b = text.substring(bodyStart + 2, eol < 0 ? text.length() : eol).trim();
		}
		byte[] delimiter = (CRLF + "--" + b).getBytes(Charset.forName("ISO-8859-1"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A CRLF is put in front so the first delimiter, which has no line break before it,
		// matches "\r\n--" plus the boundary like the others.
		write(body, CRLF);
		body.write(message, bodyStart, message.length - bodyStart);
		DelimitedStream stream = new DelimitedStream(new ByteArrayInputStream(body.toByteArray()), delimiter);
		stream.setCheckBoundary(true);
		stream.resetBoundary(delimiter);
		// This skips the preamble. Without a first delimiter there are no parts.
		if (!stream.readUntilDelimiter()) {
			throw new CompressionException(305, "The boundary \"" + b + "\" was not found.");
		}
		while (true) {
			String chunk = new String(stream.readAll(), Charset.forName("ISO-8859-1"));
			// A chunk starting with "--" follows the closing delimiter. An empty chunk means the
			// stream is exhausted.
			if (chunk.startsWith("--") || chunk.isEmpty()) {
				break;
			}
			// This drops the rest of the delimiter line, up to and including its line break.
			chunk = chunk.substring(chunk.indexOf('\n') + 1);
			int end = chunk.indexOf(CRLF + CRLF);
			int sep = 4;
			if (end < 0 || (chunk.indexOf("\n\n") >= 0 && chunk.indexOf("\n\n") < end)) {
				end = chunk.indexOf("\n\n");
				sep = 2;
			}
			// Without a blank line the headers are empty and the whole chunk is the body.
			String headers = end < 0 ? "" : chunk.substring(0, end);
			MimePart part = new MimePart();
			part.setHeaders(headers);
			String disposition = headerValue(headers, "Content-Disposition");
			if (disposition != null) {
				part.setContentDisposition(disposition.split(";")[0].trim());
				part.setName(param(disposition, "name"));
				part.setFileName(param(disposition, "filename"));
				// Name and filename are kept in their own fields, so only the other parameters go
				// to the attribute and encodeMessage doesn't write them twice.
				part.setContentDispositionAttr(otherParams(disposition, "name", "filename"));
			}
			String type = headerValue(headers, "Content-Type");
			if (type != null) {
				part.setContentType(type.split(";")[0].trim());
				part.setContentTypeAttr(otherParams(type));
			}
			part.setContentEncoding(headerValue(headers, "Content-Transfer-Encoding"));
			// Going back through ISO-8859-1 restores the raw body bytes.
			byte[] data = code(chunk.substring(end < 0 ? 0 : end + sep).getBytes(Charset.forName("ISO-8859-1")),
					part.getContentEncoding(), false);
			part.setDecodedData(data);
			// The decoded string is always set in the CharSet setting, even for binary bodies.
			part.setDecodedString(new String(data, charset));
			parts.add(part);
		}
	}

	/**
	 * With encode true it encodes, otherwise it decodes. Any encoding other than base64 or
	 * quoted-printable, or none, returns the data unchanged.
	 */
	private static byte[] code(byte[] data, String encoding, boolean encode) {
		String e = encoding == null ? "" : encoding.trim().toLowerCase(Locale.ROOT);
		if (!e.equals("base64") && !e.equals("quoted-printable")) {
			return data;
		}
		try {
			MultiFormatCodec codec = new MultiFormatCodec();
			codec.setFormat(e.equals("base64") ? EncodingUtil.MIME : EncodingUtil.QUOTED_PRINTABLE);
			if (encode) {
				codec.setDecodedData(data);
				codec.encode();
				return codec.getEncodedData();
			}
			codec.setEncodedData(data);
			codec.decode();
			return codec.getDecodedData();
		} catch (EncodingException ex) {
			// Codec failures surface as CompressionException 305, like the other decoding errors.
			throw new CompressionException(305, ex.getMessage());
		}
	}

	/** The value of a header in a header block (continuation lines joined), or null. */
	private static String headerValue(String headers, String name) {
		// Folded headers are joined first, so a value continued on indented lines is read whole.
		String unfolded = headers.replaceAll("\r?\n[ \t]+", " ");
		for (String line : unfolded.split("\r?\n")) {
			int colon = line.indexOf(':');
			// The first matching header wins. A line starting with a colon is skipped.
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** A parameter of a header value ("form-data; name=\"a\""), unquoted, or null. */
	private static String param(String value, String name) {
		if (value == null) {
			return null;
		}
		String[] items = value.split(";");
		// Item 0 is the value itself, so the search starts at 1.
		for (int i = 1; i < items.length; i++) {
			int eq = items[i].indexOf('=');
			if (eq > 0 && items[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = items[i].substring(eq + 1).trim();
				// Quotes are removed only when both ends have one, so a lone "\"" is kept as is.
				return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	/** The parameters of a header value other than those named, joined by "; ", or null. */
	private static String otherParams(String value, String... skip) {
		StringBuilder sb = new StringBuilder();
		String[] items = value.split(";");
		outer: for (int i = 1; i < items.length; i++) {
			String item = items[i].trim();
			for (String s : skip) {
				// Only "name=" with no space before the sign is skipped, and the skip names must
				// be lower case.
				if (item.toLowerCase(Locale.ROOT).startsWith(s + "=")) {
					continue outer;
				}
			}
			sb.append(sb.length() > 0 ? "; " : "").append(item);
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static void appendAttr(StringBuilder h, String attr) {
		if (!StringUtils.isNullOrEmpty(attr)) {
			h.append("; ").append(attr);
		}
	}

	private static String orDefault(String value, String fallback) {
		return value != null ? value : fallback;
	}

	private static void write(ByteArrayOutputStream out, String text) {
		// Header text is written in ISO-8859-1, so characters outside it become '?'.
		byte[] b = text.getBytes(Charset.forName("ISO-8859-1"));
		out.write(b, 0, b.length);
	}
}

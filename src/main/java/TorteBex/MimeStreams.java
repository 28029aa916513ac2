package TorteBex;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Static stream and text helpers of the MIME encoder.
 */
public class MimeStreams {

	public static OutputStream openFile(String path) throws CompressionException {
		try {
			return new BufferedOutputStream(new FileOutputStream(path));
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	/** The text of data in charset; "" means ISO-8859-1. */
	public static String decode(byte[] data, String charset) throws CompressionException {
		try {
			return new String(data, charset == null || charset.length() == 0 ? StandardCharsets.ISO_8859_1
					: Charset.forName(charset));
		} catch (IllegalArgumentException e) {
			throw new CompressionException(107, "Unsupported charset: " + charset + ".");
		}
	}

	/**
	 * Quoted-printable (RFC 2045 6.7) of text: line breaks stay CRLF, lines are cut by soft breaks
	 * at 76 characters.
	 */
	public static byte[] encodeQuotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int column = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xff;
			if (c == '\r' || c == '\n') {
				if (c == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
					i++;
				}
				out.write('\r');
				out.write('\n');
				column = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r' || data[i + 1] == '\n';
			boolean plain = (c >= 33 && c <= 126 && c != '=') || ((c == ' ' || c == '\t') && !lineEnd);
			String text = plain ? String.valueOf((char) c) : String.format("=%02X", c);
			if (column + text.length() > (lineEnd ? 76 : 75)) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				column = 0;
			}
			out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
			column += text.length();
		}
		return out.toByteArray();
	}
}

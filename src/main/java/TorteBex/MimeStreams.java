package TorteBex;

import java.io.BufferedOutputStream;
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
			// Buffered, so the caller must flush or close it before all bytes reach the file. A
			// missing path surfaces as the IOException caught here.
			return new BufferedOutputStream(new FileOutputStream(path));
		} catch (IOException e) {
			throw new CompressionException(e);
		}
	}

	/** The text of data in charset; "" means ISO-8859-1. */
	public static String decode(byte[] data, String charset) throws CompressionException {
		try {
			// null means ISO-8859-1 as well. Unknown or malformed names both throw
			// IllegalArgumentException, reported as error 107.
			return new String(data, charset == null || charset.length() == 0 ? StandardCharsets.ISO_8859_1
					: Charset.forName(charset));
		} catch (IllegalArgumentException e) {
			throw new CompressionException(107, "Unsupported charset: " + charset + ".");
		}
	}
}

package TorteBex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/** Encodes text in a charset; a character the charset cannot hold is an error. */
class TextEncoder {
	static byte[] encode(String text, Charset charset) throws IOException {
		// The encoder reports a character it cannot map as an exception instead of substituting
		// it.
		ByteBuffer out = charset.newEncoder().encode(CharBuffer.wrap(text));
		// The returned buffer's array may be longer than its content, so only the remaining bytes
		// are copied.
		byte[] result = new byte[out.remaining()];
		out.get(result);
		return result;
	}
}

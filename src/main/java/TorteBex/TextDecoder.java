package TorteBex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** Decodes bytes [start, end) in a charset; bytes the charset does not define are an error. */
class TextDecoder {
	static String decode(byte[] data, int start, int end, Charset charset) throws IOException {
		// The decoder reports malformed or unmappable bytes as an exception instead of replacing
		// them, and end must not be below start.
		return charset.newDecoder().decode(ByteBuffer.wrap(data, start, end - start)).toString();
	}
}

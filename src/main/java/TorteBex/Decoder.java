package TorteBex;

import java.io.IOException;

/** Turns a part's bytes into text. */
interface Decoder {
	String decode(byte[] data) throws IOException;
}

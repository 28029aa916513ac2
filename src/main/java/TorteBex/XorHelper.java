/*
 * XORs a buffer in place with bytes from a ByteSource. A scratch array of the same length is
 * filled from the source, then combined with the buffer byte by byte. xorInPlaceWith just
 * delegates to xorInPlace.
 */
package TorteBex;

public class XorHelper extends Rc4CipherSpec {
    static void xorInPlace(byte[] buffer, ByteSource source) {
        byte[] data = new byte[buffer.length];
        source.fill(data);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (buffer[i] ^ data[i]);
        }
    }

    static void xorInPlaceWith(byte[] buffer, ByteSource source) {
        xorInPlace(buffer, source);
    }
}

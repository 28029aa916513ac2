package TorteBex;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The RC4 (ARCFOUR) keystream, through the JDK, for the XOR transforms. */
class Rc4Keystream implements ByteSource {
	private Cipher rc4;

	void init(byte[] key) {
		try {
			rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		} catch (java.security.GeneralSecurityException e) {
			throw new AsnException(e);
		}
	}

	public void fill(byte[] out) {
		// Encrypting zeros yields the bare keystream. The cipher keeps its state between calls, so
		// each fill continues the stream.
		byte[] stream = rc4.update(new byte[out.length]);
		System.arraycopy(stream, 0, out, 0, out.length);
	}
}

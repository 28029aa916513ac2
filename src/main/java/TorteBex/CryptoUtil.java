package TorteBex;

/** CipherFactory under the names the zip streams use. */
class CryptoUtil extends CipherFactory {
	static CipherAlgorithm createCipher(String name) throws CryptoException {
		// The cast throws ClassCastException when the cipher found under that name is not a
		// CipherAlgorithm.
		return (CipherAlgorithm) getCipher(name);
	}

	static byte[] getHash(MacTransform mac) {
		return mac.getHash();
	}
}

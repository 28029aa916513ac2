package TorteBex;

/** CipherFactory under the names the zip streams use. */
class CryptoUtil extends CipherFactory {
	static CipherAlgorithm createCipher(String name) throws CryptoException {
		return (CipherAlgorithm) getCipher(name);
	}

	/** Sets the block mode: 1 CBC, 2 ECB. */
	static void setMode(CipherAlgorithm cipher, int mode) {
		((SymmetricAlgorithmBase) cipher).setMode(mode);
	}

	static byte[] getHash(MacTransform mac) {
		return mac.getHash();
	}
}

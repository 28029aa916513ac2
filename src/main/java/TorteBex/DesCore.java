package TorteBex;

/**
 * DES through the JDK. The 32-word schedule array keeps the 8 key bytes taken from the offset in
 * words 0 and 1; each block runs DES with that key.
 */
class DesCore {
	static void expandKey(byte[] key, int offset, int[] schedule) {
		// Packs big-endian, four bytes per word: bytes 0-3 go into word 0 and bytes 4-7 into word
		// 1. Four 8-bit shifts push out any earlier content, and words 2-31 are untouched.
		for (int i = 0; i < 8; i++)
			schedule[i / 4] = (schedule[i / 4] << 8) | (key[offset + i] & 0xFF);
	}

	static void encryptBlock(byte[] block, int[] schedule) throws CryptoException {
		CipherFactory.runBlock("DES", key(schedule), false, block);
	}

	static void decryptBlock(byte[] block, int[] schedule) throws CryptoException {
		CipherFactory.runBlock("DES", key(schedule), true, block);
	}

	/**
	 * Unpacks in the same big-endian order, returning the original 8 bytes.
	 */
	private static byte[] key(int[] schedule) {
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (schedule[i / 4] >>> (24 - 8 * (i % 4)));
		return key;
	}
}

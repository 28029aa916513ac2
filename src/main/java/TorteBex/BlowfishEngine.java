package TorteBex;

import java.util.Arrays;

/**
 * Blowfish through the JDK. The key schedule arrays keep the key: its length in P[0] and its bytes
 * in the first S-box; each block runs Blowfish with that key.
 */
class BlowfishEngine {
	static void initKey(byte[] key, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) {
		// The arrays carry the raw key, not a Blowfish schedule, so s1 needs at least key.length
		// entries.
		p[0] = key.length;
		for (int i = 0; i < key.length; i++)
			s1[i] = key[i];
	}

	static void encryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) throws CryptoException {
		CipherFactory.runBlock("Blowfish", key(p, s1), false, block);
	}

	static void decryptBlock(byte[] block, int[] p, int[] s1, int[] s2, int[] s3, int[] s4) throws CryptoException {
		CipherFactory.runBlock("Blowfish", key(p, s1), true, block);
	}

	private static byte[] key(int[] p, int[] s1) {
		// Each int narrows back to the byte it came from, including negative bytes.
		byte[] key = new byte[p[0]];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) s1[i];
		return key;
	}
}

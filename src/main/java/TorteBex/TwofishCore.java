package TorteBex;

import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Twofish (the cipher TwofishCipher runs) through BouncyCastle's engine. The 40-word subkey array keeps
 * the key length in bytes in word 0 and the key bytes in the words after it; the engine expands it per block.
 */
class TwofishCore {
	static void expandKey(byte[] key, int[] subKeys, int[] sBox) {
		// Keeping the length in word 0 lets key() rebuild an array of exactly the original size.
		subKeys[0] = key.length;
		for (int i = 0; i < key.length; i++)
			subKeys[1 + i] = key[i];
	}

	static void encryptBlock(byte[] block, int[] subKeys, int[] sBox) {
		run(true, block, subKeys);
	}

	static void decryptBlock(byte[] block, int[] subKeys, int[] sBox) {
		run(false, block, subKeys);
	}

	/** The key bytes that expandKey kept in the array. */
	static byte[] key(int[] subKeys) {
		byte[] key = new byte[subKeys[0]];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) subKeys[1 + i];
		return key;
	}

	private static void run(boolean encrypt, byte[] block, int[] subKeys) {
		// A new engine is built for every block, so the key schedule runs again each time and
		// nothing is kept between blocks.
		TwofishEngine engine = new TwofishEngine();
		engine.init(encrypt, new KeyParameter(key(subKeys)));
		// Input and output are the same array, so the block is overwritten with its result.
		engine.processBlock(block, 0, block, 0);
	}
}

package TorteBex;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * IDEA through BouncyCastle's engine. The 52-entry schedule array keeps the 128-bit key as eight
 * 16-bit words and, in entry 8, the direction (1 encrypts, 0 decrypts); the engine expands it per block.
 */
class IdeaEngine {
	static void expandKey(byte[] key, short[] roundKeys) {
		store(key, roundKeys, 1);
	}

	static void expandInverseKey(byte[] key, short[] roundKeys) {
		store(key, roundKeys, 0);
	}

	private static void store(byte[] key, short[] roundKeys, int encrypt) {
		// Key bytes pair big-endian into words, so 0x12, 0x34 gives 0x1234. The key needs at least
		// 16 bytes.
		for (int i = 0; i < 8; i++)
			roundKeys[i] = (short) (((key[2 * i] & 0xFF) << 8) | (key[2 * i + 1] & 0xFF));
		roundKeys[8] = (short) encrypt;
	}

	static void processBlock(byte[] block, short[] roundKeys) {
		byte[] key = new byte[16];
		for (int i = 0; i < 8; i++) {
			// Splits the words back into the same 16 bytes. A fresh engine is keyed for every
			// block.
			key[2 * i] = (byte) (roundKeys[i] >> 8);
			key[2 * i + 1] = (byte) roundKeys[i];
		}
		IDEAEngine engine = new IDEAEngine();
		engine.init(roundKeys[8] == 1, new KeyParameter(key));
		// Works in place on the first 8 bytes of block.
		engine.processBlock(block, 0, block, 0);
	}
}

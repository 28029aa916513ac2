package TorteBex;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) through BouncyCastle's engine: setupKey fills the 16 masking and rotation
 * subkeys, the block functions run the rounds with them.
 */
class Cast5Core extends CAST5Engine {
	/** Returns the number of rounds: 12 for keys of 80 bits or less, 16 above. */
	static int setupKey(byte[] key, int[] maskKeys, byte[] rotKeys) {
		Cast5Core engine = new Cast5Core();
		engine.setKey(key);
		for (int i = 0; i < 16; i++) {
			// The engine keeps subkeys from index 1, so subkey i + 1 lands at i, filling 0 to 15.
			maskKeys[i] = engine._Km[i + 1];
			rotKeys[i] = (byte) engine._Kr[i + 1];
		}
		// Ten bytes is 80 bits, so a 10-byte key gives 12 rounds and an 11-byte key gives 16.
		return key.length <= 10 ? 12 : 16;
	}

	static void processBlock(byte[] block, int[] maskKeys, byte[] rotKeys, int rounds) {
		// Each call builds a fresh engine, so no state is shared between calls.
		load(maskKeys, rotKeys, rounds).encryptBlock(block, 0, block, 0);
	}

	static void decryptBlock(byte[] block, int[] maskKeys, byte[] rotKeys, int rounds) {
		load(maskKeys, rotKeys, rounds).decryptBlock(block, 0, block, 0);
	}

	private static Cast5Core load(int[] maskKeys, byte[] rotKeys, int rounds) {
		Cast5Core engine = new Cast5Core();
		// a key of the right length sets the round count; the subkeys are then replaced
		engine.setKey(new byte[rounds == 12 ? 10 : 16]);
		for (int i = 0; i < 16; i++) {
			engine._Km[i + 1] = maskKeys[i];
			// & 0xFF undoes setupKey's signed byte cast: 200 was stored as -56 and comes back as
			// 200.
			engine._Kr[i + 1] = rotKeys[i] & 0xFF;
		}
		return engine;
	}
}

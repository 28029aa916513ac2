package TorteBex;

/**
 * The TEA family on 64-bit blocks with a 128-bit key: variant 0 is TEA, 1 XTEA and 2 XXTEA (Corrected
 * Block TEA on two words). rounds counts TEA/XTEA cycles or XXTEA full passes; 32 is standard for each.
 */
class TeaCore {
	/**
	 * All additions wrap modulo 2^32, as int arithmetic does.
	 */
	private static final int DELTA = 0x9E3779B9;

	static void expandKey(byte[] key, int[] words) {
		for (int i = 0; i < 4; i++)
			words[i] = getInt(key, 4 * i);
	}

	/**
	 * Encrypts the 8 bytes of block in place, read as two big-endian words.
	 */
	static void encryptBlock(byte[] block, int[] k, int rounds, int variant) {
		int y = getInt(block, 0), z = getInt(block, 4), sum = 0;
		for (int i = 0; i < rounds; i++) {
			if (variant == 0) {
				sum += DELTA;
				y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
				z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
			} else if (variant == 1) {
				// XTEA picks y's key word from sum before the update, and z's key word from sum
				// after it.
				y += (((z << 4) ^ (z >>> 5)) + z) ^ (sum + k[sum & 3]);
				sum += DELTA;
				z += (((y << 4) ^ (y >>> 5)) + y) ^ (sum + k[(sum >>> 11) & 3]);
			} else {
				sum += DELTA;
				// XXTEA on two words: each word has the other as both neighbours, with key index e
				// for y and 1 ^ e for z.
				int e = (sum >>> 2) & 3;
				y += mx(z, z, sum, k, e);
				z += mx(y, y, sum, k, 1 ^ e);
			}
		}
		putInt(block, 0, y);
		putInt(block, 4, z);
	}

	static void decryptBlock(byte[] block, int[] k, int rounds, int variant) {
		// Starts from the sum that encryption ends with. Int overflow matches the wrapped
		// additions, so 32 rounds gives DELTA * 32 mod 2^32.
		int y = getInt(block, 0), z = getInt(block, 4), sum = DELTA * rounds;
		for (int i = 0; i < rounds; i++) {
			if (variant == 0) {
				// The steps run in reverse: z is undone before y, and sum drops only after both.
				z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
				y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
				sum -= DELTA;
			} else if (variant == 1) {
				// The XTEA steps of encryptBlock, reversed, with sum lowered between them.
				z -= (((y << 4) ^ (y >>> 5)) + y) ^ (sum + k[(sum >>> 11) & 3]);
				sum -= DELTA;
				y -= (((z << 4) ^ (z >>> 5)) + z) ^ (sum + k[sum & 3]);
			} else {
				int e = (sum >>> 2) & 3;
				z -= mx(y, y, sum, k, 1 ^ e);
				y -= mx(z, z, sum, k, e);
				sum -= DELTA;
			}
		}
		putInt(block, 0, y);
		putInt(block, 4, z);
	}

	/** The XXTEA mixing function for neighbours left and right and key index p ^ e. */
	private static int mx(int left, int right, int sum, int[] k, int index) {
		return (((left >>> 5) ^ (right << 2)) + ((right >>> 3) ^ (left << 4))) ^ ((sum ^ right) + (k[index & 3] ^ left));
	}

	private static int getInt(byte[] b, int off) {
		// Big-endian: the first byte is the high byte.
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}

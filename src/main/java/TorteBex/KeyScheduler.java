package TorteBex;

/**
 * The AES key of GCM: the round-key array keeps the key length in bytes in word 0 and the key bytes
 * after it (GcmEngine runs AES through the JDK with it). Returns the AES round count, 10, 12 or 14.
 */
class KeyScheduler {
	static int expandKey(byte[] rawKey, int[] roundKeys, int[] scratch) {
		roundKeys[0] = rawKey.length;
		for (int i = 0; i < rawKey.length; i++)
			roundKeys[1 + i] = rawKey[i];
		return 6 + rawKey.length / 4;
	}
}

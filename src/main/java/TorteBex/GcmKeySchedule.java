package TorteBex;

/**
 * The AES key of GCM: the round-key array keeps the key length in bytes in word 0 and the key bytes
 * after it (GcmEngine runs AES through the JDK with it). Returns the AES round count, 10, 12 or 14.
 */
class GcmKeySchedule {
	static int expandKey(byte[] rawKey, int[] roundKeys, int[] scratch) {
		TwofishCore.expandKey(rawKey, roundKeys, scratch);
		// Round count from key length: 16 bytes gives 10, 24 gives 12, 32 gives 14.
		return 6 + rawKey.length / 4;
	}
}

package TorteBex;

/** The running state of one GCM operation (GcmEngine). Phase 2 means keyed and running. */
class GcmState {
	int[] roundKeys;
	int rounds;
	/**
	 * 0 before init, 1 after init, 2 once the nonce is set.
	 */
	int phase;
	byte[] tag;

	javax.crypto.Cipher aes;
	/** Multiplies by the hash subkey H; sum is the running GHASH value. */
	org.bouncycastle.crypto.modes.gcm.GCMMultiplier hashKey;
	byte[] sum, firstCounter, counter;
	long aadBits, dataBits;
}

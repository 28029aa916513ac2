package TorteBex;

/** The running state of one GCM operation (GcmEngine). Phase 2 means keyed and running. */
class CipherState {
	int[] roundKeys;
	int rounds;
	int phase;
	byte[] tag;

	javax.crypto.Cipher aes;
	long hashHigh, hashLow, sumHigh, sumLow;
	byte[] firstCounter, counter;
	long aadBits, dataBits;
}

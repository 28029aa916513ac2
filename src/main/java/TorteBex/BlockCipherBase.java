package TorteBex;

/** CipherBase under the name of the Blowfish, IDEA and DES transforms, with the IDEA helpers. */
public class BlockCipherBase extends CipherBase {
	public BlockCipherBase(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}

	/** The IDEA encryption key schedule. */
	static void expandKey(byte[] key, short[] roundKeys) {
		IdeaEngine.expandKey(key, roundKeys);
	}

	/** Runs one 8-byte IDEA block in place with a schedule from expandKey or expandInverseKey. */
	static void cipherBlock(byte[] block, short[] roundKeys) {
		// The block is overwritten; the direction depends only on the schedule passed.
		IdeaEngine.processBlock(block, roundKeys);
	}

	/** The IDEA decryption key schedule. */
	static void expandInverseKey(byte[] key, short[] roundKeys) {
		// A block run with expandKey's schedule is restored by running it with this one.
		IdeaEngine.expandInverseKey(key, roundKeys);
	}
}

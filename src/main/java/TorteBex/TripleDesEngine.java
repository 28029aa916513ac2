package TorteBex;

/** Runs Triple DES (EDE, through the JDK) on the current block of a transform, in its direction. */
class TripleDesEngine {
	static void run(CipherBase context, KeyBuffer key) throws CryptoException {
		// The context, not the key, decides whether the block is encrypted or decrypted.
		CipherFactory.runBlock("DESede", key.key, context.isDecrypting(), context.block);
	}
}

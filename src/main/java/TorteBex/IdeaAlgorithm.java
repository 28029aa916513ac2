package TorteBex;

/** IDEA, run by IdeaCipher. */
public class IdeaAlgorithm extends SymmetricAlgorithmBase {
	public IdeaAlgorithm() {
		setSizes(128, 128, 0, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new IdeaCipher(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// Encryptor and decryptor differ only in the mode passed: mode or mode + 2.
		return new IdeaCipher(key, iv, mode + 2, padding);
	}
}

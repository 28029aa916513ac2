package TorteBex;

/** DES, run by DesCipher. */
public class DesAlgorithm extends SymmetricAlgorithmBase {
	public DesAlgorithm() {
		setSizes(64, 64, 0, 64, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new DesCipher(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// Adding 2 gives the decrypt mode, which DesCipher tests for.
		return new DesCipher(key, iv, mode + 2, padding);
	}
}

package TorteBex;

/** Triple DES, run by ProcessingTask. */
public class TripleDesAlgorithm extends SymmetricAlgorithmBase {
	public TripleDesAlgorithm() {
		setSizes(128, 192, 64, 192, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new ProcessingTask(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new ProcessingTask(key, iv, mode + 2, padding);
	}
}

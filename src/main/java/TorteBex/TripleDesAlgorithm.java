package TorteBex;

/** Triple DES, run by TripleDesTransform. */
public class TripleDesAlgorithm extends SymmetricAlgorithmBase {
	public TripleDesAlgorithm() {
		setSizes(128, 192, 64, 192, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new TripleDesTransform(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// mode + 2 gives the decrypting counterpart of the mode, since modes 3 and 4 are the
		// decrypting ones.
		return new TripleDesTransform(key, iv, mode + 2, padding);
	}
}

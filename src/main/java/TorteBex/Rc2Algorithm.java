package TorteBex;

/** RC2 (JDK). */
public class Rc2Algorithm extends SymmetricAlgorithmBase {
	public Rc2Algorithm() {
		setSizes(40, 1024, 8, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new JdkTransform("RC2", 8, key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// This matches the encryptor except for mode + 2. 8 is RC2's block length in bytes.
		return new JdkTransform("RC2", 8, key, iv, mode + 2, padding);
	}
}

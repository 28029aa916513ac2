package TorteBex;

/** AES (JDK). */
public class AesAlgorithm extends SymmetricAlgorithmBase {
	public AesAlgorithm() {
		setSizes(128, 256, 64, 256, 128);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new JdkTransform("AES", 16, key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// The decryptor passes mode + 2 where the encryptor passes mode; 16 is the AES block size
		// in bytes.
		return new JdkTransform("AES", 16, key, iv, mode + 2, padding);
	}
}

package TorteBex;

/** CAST-128, run by WrappedBlockStream. */
public class Cast5Algorithm extends SymmetricAlgorithmBase {
	public Cast5Algorithm() {
		setSizes(40, 128, 8, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new WrappedBlockStream(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// The decryptor is the same stream built with mode + 2; key and IV pass unchanged.
		return new WrappedBlockStream(key, iv, mode + 2, padding);
	}
}

package TorteBex;

/** Twofish, run by TwofishCipher. */
public class TwofishAlgorithm extends SymmetricAlgorithmBase {
	public TwofishAlgorithm() {
		setSizes(128, 256, 64, 256, 128);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new TwofishCipher(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// mode + 2 selects a decrypting mode, one of the two that TwofishCipher checks for.
		return new TwofishCipher(key, iv, mode + 2, padding);
	}
}

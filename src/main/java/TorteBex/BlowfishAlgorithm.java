package TorteBex;

/** Blowfish, run by BlowfishCipher. */
public class BlowfishAlgorithm extends SymmetricAlgorithmBase {
	public BlowfishAlgorithm() {
		setSizes(32, 448, 8, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new BlowfishCipher(key, iv, mode, padding);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// Decryption is selected by passing mode + 2 to the same cipher class.
		return new BlowfishCipher(key, iv, mode + 2, padding);
	}
}

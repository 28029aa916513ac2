package TorteBex;

/** TEA (32 cycles), run by TeaCipher; variant 1 is XTEA and 2 XXTEA (TeaCipher's variant). */
public class TeaAlgorithm extends SymmetricAlgorithmBase {
	protected int variant;

	public TeaAlgorithm() {
		// A 128-bit key only, and a 64-bit block.
		setSizes(128, 128, 0, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		// The padding setting is passed as TeaCipher's options, and the rounds are fixed at 32.
		return new TeaCipher(key, iv, mode, padding, 32, variant);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		// Adding 2 turns an encrypting mode into its decrypting one; TeaCipher decrypts in modes 3
		// and 4.
		return new TeaCipher(key, iv, mode + 2, padding, 32, variant);
	}
}

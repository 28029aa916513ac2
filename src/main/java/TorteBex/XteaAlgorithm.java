package TorteBex;

/** XTEA (32 cycles), run by KeyedBlockStream. */
public class XteaAlgorithm extends SymmetricAlgorithmBase {
	public XteaAlgorithm() {
		setSizes(128, 128, 0, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedBlockStream(key, iv, mode, padding, 32, 1);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedBlockStream(key, iv, mode + 2, padding, 32, 1);
	}
}

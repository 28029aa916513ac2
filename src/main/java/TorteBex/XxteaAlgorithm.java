package TorteBex;

/** XXTEA on 64-bit blocks (32 passes), run by KeyedBlockStream. */
public class XxteaAlgorithm extends SymmetricAlgorithmBase {
	public XxteaAlgorithm() {
		setSizes(128, 128, 0, 128, 64);
	}

	@Override
	public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedBlockStream(key, iv, mode, padding, 32, 2);
	}

	@Override
	public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedBlockStream(key, iv, mode + 2, padding, 32, 2);
	}
}

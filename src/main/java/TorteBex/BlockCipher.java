package TorteBex;

/** A block transform; processBlock is transformBlock under the block-cipher name. */
public interface BlockCipher extends CryptoTransform {
	/**
	 * Transforms length bytes of input from offset into output at outOffset.
	 */
	int processBlock(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception;
}

package TorteBex;

/** A transform fed in pieces: whole blocks go through transformBlock, the rest through transformFinalBlock. */
public interface CryptoTransform extends CipherTransform {
	int transformBlock(byte[] input, int offset, int length, byte[] output, int outOffset) throws Exception;

	/**
	 * Takes the bytes left after the whole blocks and returns them in a new array.
	 */
	byte[] transformFinalBlock(byte[] input, int offset, int length) throws Exception;
}

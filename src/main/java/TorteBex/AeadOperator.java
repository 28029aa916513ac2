package TorteBex;

/** An authenticated-encryption transform: the final call computes or checks the tag. */
public interface AeadOperator extends CipherTransform {
	/**
	 * Takes the last piece of input; getTag gives the tag once this call has run.
	 */
	public byte[] transformFinal(byte[] input, int offset, int length) throws Exception;

	public byte[] getTag();
}

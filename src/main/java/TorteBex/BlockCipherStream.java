package TorteBex;

/** CipherBase under the name of the CAST-128 transform. */
public class BlockCipherStream extends CipherBase {
	/**
	 * Passes every argument to CipherBase unchanged.
	 */
	public BlockCipherStream(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}
}

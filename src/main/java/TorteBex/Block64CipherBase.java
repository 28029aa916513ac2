package TorteBex;

/** CipherBase under the name of the IDEA (chained) and Triple DES transforms. */
public class Block64CipherBase extends CipherBase {
	/**
	 * Calls CipherBase's no-argument constructor; no iv, sizes or mode are passed.
	 */
	public Block64CipherBase() {
	}

	public Block64CipherBase(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}
}

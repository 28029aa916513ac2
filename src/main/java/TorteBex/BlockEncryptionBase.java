package TorteBex;

/** CipherBase under the name of the RC4-style decryptor and the GCM encryptor. */
public class BlockEncryptionBase extends CipherBase {
	/**
	 * Passes every argument to CipherBase unchanged.
	 */
	public BlockEncryptionBase(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}
}

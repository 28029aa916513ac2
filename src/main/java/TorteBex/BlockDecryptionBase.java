package TorteBex;

/** CipherBase under the name of the TEA-family, RC4-style encrypting and GCM decrypting transforms. */
public class BlockDecryptionBase extends CipherBase {
	/**
	 * Passes every argument to CipherBase unchanged.
	 */
	public BlockDecryptionBase(byte[] iv, int inBlockSize, int outBlockSize, int mode, int options) {
		super(iv, inBlockSize, outBlockSize, mode, options);
	}
}

package TorteBex;

/** RIPEMD-160 (BouncyCastle). */
public class RIPEMD160Digest extends DigestBase {
	/**
	 * Throws NoSuchDigestException when the provider has no RIPEMD160.
	 */
	public RIPEMD160Digest() throws NoSuchDigestException {
		super("RIPEMD160", null);
	}
}

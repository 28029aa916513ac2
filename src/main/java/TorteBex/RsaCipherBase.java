package TorteBex;

/** Base of the RSA cipher, with the SHA-1 digest type its signatures name. */
public abstract class RsaCipherBase extends AsymmetricAlgorithm {
	/** SHA-1, the type CipherFactory.createDigest gives for "SHA1". */
	public static class SHA1Digest extends Sha1Digest {
		/**
		 * Declares NoSuchDigestException, as the Sha1Digest base construction may raise it.
		 */
		public SHA1Digest() throws NoSuchDigestException {
		}
	}
}

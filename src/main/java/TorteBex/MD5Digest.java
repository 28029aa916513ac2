package TorteBex;

/** MD5. */
public class MD5Digest extends DigestBase {
	public MD5Digest() throws NoSuchDigestException {
		// "MD5" is the lookup name for DigestBase. Construction may throw NoSuchDigestException.
		super("MD5", null);
	}
}

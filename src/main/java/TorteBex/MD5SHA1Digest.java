package TorteBex;

/** MD5 followed by SHA-1 (36 bytes). */
public class MD5SHA1Digest extends DigestBase {
	public MD5SHA1Digest() throws NoSuchDigestException {
		// Combined name, not a standard JDK digest. The output is MD5's 16 bytes, then SHA-1's 20.
		super("MD5SHA1", null);
	}
}

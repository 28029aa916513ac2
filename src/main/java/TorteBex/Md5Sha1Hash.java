package TorteBex;

/** MD5 followed by SHA-1. */
public class Md5Sha1Hash extends HashAlgorithm {
	public Md5Sha1Hash() {
		// Not a standard JDK name. The result is MD5's 16 bytes followed by SHA-1's 20.
		super("MD5SHA1");
	}
}

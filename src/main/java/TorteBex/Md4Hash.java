package TorteBex;

/** MD4 (BouncyCastle). */
public class Md4Hash extends HashAlgorithm {
	public Md4Hash() {
		// MD4 is not among the JDK's standard MessageDigest names.
		super("MD4");
	}
}

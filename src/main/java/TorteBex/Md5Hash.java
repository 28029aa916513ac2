package TorteBex;

/** MD5. */
public class Md5Hash extends HashAlgorithm {
	public Md5Hash() {
		// "MD5" is the algorithm name handed to HashAlgorithm.
		super("MD5");
	}
}

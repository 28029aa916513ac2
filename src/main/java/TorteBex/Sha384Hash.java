package TorteBex;

/** SHA-384. */
public class Sha384Hash extends HashAlgorithm {
	public Sha384Hash() {
		// The JDK standard name; SHA-2 names have a hyphen after SHA.
		super("SHA-384");
	}
}

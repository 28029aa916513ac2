package TorteBex;

/** SHA3-384. */
public class Sha3_384Hash extends HashAlgorithm {
	public Sha3_384Hash() {
		// The JDK standard name; SHA3 names have no hyphen after SHA.
		super("SHA3-384");
	}
}

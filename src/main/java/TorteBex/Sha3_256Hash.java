package TorteBex;

/** SHA3-256. */
public class Sha3_256Hash extends HashAlgorithm {
	public Sha3_256Hash() {
		// The JDK standard name; SHA3 names have no hyphen after SHA.
		super("SHA3-256");
	}
}

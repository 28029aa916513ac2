package TorteBex;

/** SHA3-512. */
public class Sha3_512Hash extends HashAlgorithm {
	public Sha3_512Hash() {
		// The JDK standard name; SHA3 names have no hyphen after SHA.
		super("SHA3-512");
	}
}

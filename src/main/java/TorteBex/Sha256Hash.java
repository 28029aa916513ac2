package TorteBex;

/** SHA-256. */
public class Sha256Hash extends HashAlgorithm {
	public Sha256Hash() {
		// The JDK standard name; SHA-2 names have a hyphen after SHA.
		super("SHA-256");
	}
}

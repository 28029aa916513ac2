package TorteBex;

/** SHA-512. */
public class Sha512Hash extends HashAlgorithm {
	public Sha512Hash() {
		// The JDK standard name; SHA-2 names have a hyphen after SHA.
		super("SHA-512");
	}
}

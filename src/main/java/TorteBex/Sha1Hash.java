package TorteBex;

/** SHA-1. */
public class Sha1Hash extends HashAlgorithm {
	public Sha1Hash() {
		// The JDK standard name; SHA-2 names have a hyphen after SHA.
		super("SHA-1");
	}
}

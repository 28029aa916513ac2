package TorteBex;

/** SHA-224. */
public class Sha224Hash extends HashAlgorithm {
	public Sha224Hash() {
		// The JDK standard name; SHA-2 names have a hyphen after SHA.
		super("SHA-224");
	}
}

package TorteBex;

/** SHA3-224. */
public class Sha3_224Hash extends HashAlgorithm {
	public Sha3_224Hash() {
		// The JDK standard name; SHA3 names have no hyphen after SHA.
		super("SHA3-224");
	}
}

package TorteBex;

/** RIPEMD-160 (BouncyCastle). */
public class Ripemd160Hash extends HashAlgorithm {
	public Ripemd160Hash() {
		// HashAlgorithm looks the digest up by this name, written without a hyphen.
		super("RIPEMD160");
	}
}

package TorteBex;

/** Elliptic-curve cryptography (NIST P-256 to P-521): its key sizes (no operation of it is called in this library). */
public class EccAlgorithm extends AsymmetricAlgorithm {
	public EccAlgorithm() {
		// Three fixed sizes, each a range with step 0. The default is 256.
		legalKeySizes = new KeySizes[] { new KeySizes(256, 256, 0), new KeySizes(384, 384, 0), new KeySizes(521, 521, 0) };
		keySize = 256;
	}
}

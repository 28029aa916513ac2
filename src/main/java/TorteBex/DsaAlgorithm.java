package TorteBex;

/** DSA: its key sizes (no operation of it is called in this library). */
public class DsaAlgorithm extends AsymmetricAlgorithm {
	public DsaAlgorithm() {
		// 512 to 1024 bits in 64-bit steps. The default is the top of the range.
		legalKeySizes = new KeySizes[] { new KeySizes(512, 1024, 64) };
		keySize = 1024;
	}
}

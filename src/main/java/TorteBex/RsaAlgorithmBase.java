package TorteBex;

/** Base of the RSA key descriptor: legal key sizes and the default size. */
public abstract class RsaAlgorithmBase extends AsymmetricAlgorithm {
	/**
	 * The ranges of legal sizes; defaultSize is the size taken when none is given.
	 */
	protected KeySizes[] keySizes;
	protected int defaultSize;
}

package TorteBex;

/** A public-key algorithm as the crypto provider hands it out: its legal and current key sizes in bits. */
public abstract class AsymmetricAlgorithm {
	protected KeySizes[] legalKeySizes;
	protected int keySize;
}

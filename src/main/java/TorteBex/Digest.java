package TorteBex;

/** A message digest that RSA signatures hash with. */
public interface Digest {
	/**
	 * The hash of data alone, apart from any earlier input.
	 */
	byte[] computeHash(byte[] data) throws CryptoException;
}

package TorteBex;

/** A hash algorithm as the crypto provider hands it out (the work is in HashEngine). */
public class HashAlgorithm extends HashEngine {
	/**
	 * Leaves digest and mac unset, for subclasses that set one of them up themselves.
	 */
	protected HashAlgorithm() {
	}

	public HashAlgorithm(String algorithm) {
		super(algorithm);
	}
}

package TorteBex;

/**
 * SHA-512 and, with hashBits 384, SHA-384: the JDK digest of hashBits bits, reset by reset. The
 * eight 64-bit state words hold the algorithm's initial hash values, which subclasses set.
 */
public class LongDigestBase extends DigestBase {
	protected int hashBits = 512;
	protected long[] state = new long[8];

	/**
	 * reset runs here with hashBits still 512, so the engine looked up is SHA-512.
	 */
	public LongDigestBase() {
		reset();
	}

	/** Starts a new hash; for SHA-512 it sets the standard initial hash values. */
	public void reset() throws HashException {
		try {
			// hashBits picks the JDK algorithm, so 384 looks up "SHA-384". A missing digest
			// becomes a HashException.
			engine = lookup("SHA-" + hashBits);
		} catch (NoSuchDigestException e) {
			throw new HashException(e);
		}
		long[] sha512 = { 0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL, 0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L,
				0x510e527fade682d1L, 0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L };
		// The state always receives the SHA-512 initial values here, whatever hashBits is.
		System.arraycopy(sha512, 0, state, 0, 8);
	}

	/**
	 * Copies the bit size, the state words and the engine, so the target continues the same hash.
	 */
	public void copyStateTo(LongDigestBase target) {
		target.hashBits = hashBits;
		System.arraycopy(state, 0, target.state, 0, state.length);
		try {
			copyEngineTo(target);
		} catch (CloneNotSupportedException e) {
			throw new HashException(e);
		}
	}
}

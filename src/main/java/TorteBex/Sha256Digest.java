package TorteBex;

/**
 * SHA-256 and, with digestBits 224, SHA-224: the JDK digest of digestBits bits, reset by initState.
 * The eight state words hold the algorithm's initial hash values, which subclasses set.
 */
public class Sha256Digest extends DigestBase {
	protected int digestBits = 256;
	protected int[] state = new int[8];

	public Sha256Digest() {
		try {
			initState();
		} catch (CryptoException e) {
			throw new HashException(e);
		}
	}

	/** Starts a new hash; for SHA-256 it sets the standard initial hash values. */
	public void initState() throws CryptoException {
		// A fresh engine drops any input hashed so far; digestBits 224 looks up SHA-224.
		engine = lookup("SHA-" + digestBits);
		int[] sha256 = { 0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19 };
		System.arraycopy(sha256, 0, state, 0, 8);
	}

	public void copyStateTo(Sha256Digest target) {
		// The target takes the bit size, the state words and the engine; a failing engine copy
		// throws HashException.
		target.digestBits = digestBits;
		System.arraycopy(state, 0, target.state, 0, state.length);
		try {
			copyEngineTo(target);
		} catch (CloneNotSupportedException e) {
			throw new HashException(e);
		}
	}
}

package TorteBex;

import java.security.MessageDigest;

/**
 * A message digest through the JDK (BouncyCastle for the ones it lacks): update in pieces and
 * digest, or computeHash in one call. digestType is kept as given.
 */
public class DigestBase implements Digest, Cloneable {
	protected MessageDigest engine;
	protected byte[] digestType;

	protected DigestBase() {
	}

	public DigestBase(String algorithm, byte[] digestType) throws NoSuchDigestException {
		this.digestType = digestType;
		engine = lookup(algorithm);
	}

	/**
	 * A missing algorithm becomes NoSuchDigestException wrapping the original exception.
	 */
	static MessageDigest lookup(String algorithm) throws NoSuchDigestException {
		try {
			return HashEngine.digestFor(algorithm);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new NoSuchDigestException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		engine.update(data, offset, length);
	}

	/** Finishes the hash of the data given so far and starts again. */
	public byte[] digest() {
		return engine.digest();
	}

	public byte[] computeHash(byte[] data) {
		// The reset drops bytes given earlier through update, so they never enter this hash.
		engine.reset();
		return engine.digest(data);
	}

	/** Gives the running hash state to another digest of the same kind. */
	protected void copyEngineTo(DigestBase target) throws CloneNotSupportedException {
		// After the clone, the two digests continue independently. MessageDigest.clone throws
		// CloneNotSupportedException for engines that can't be cloned.
		target.engine = (MessageDigest) engine.clone();
	}
}

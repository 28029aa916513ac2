package TorteBex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.Mac;

/**
 * A hash (or, through KeyedHashAlgorithm, an HMAC) fed in pieces: update/transformBlock add data and
 * copy it to the output, finish/transformFinalBlock add the last piece and compute the hash that
 * getHash returns. The JDK does the hashing; BouncyCastle serves the digests the JDK lacks (MD4, RIPEMD-160).
 */
public class HashEngine {
	private static Provider extraProvider;

	protected MessageDigest digest;
	protected Mac mac;
	protected byte[] hashValue;

	protected HashEngine() {
	}

	public HashEngine(String algorithm) {
		try {
			// An unknown name fails right at construction, as an unchecked HashException.
			digest = digestFor(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new HashException(e);
		}
	}

	/** The digest of that name: MD5SHA1, a JDK digest or a BouncyCastle one. */
	static MessageDigest digestFor(String algorithm) throws NoSuchAlgorithmException {
		if (algorithm.equalsIgnoreCase("MD5SHA1"))
			return new Md5Sha1();
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// Only names the JDK lacks reach BouncyCastle, whose provider is passed directly
			// rather than registered.
			return MessageDigest.getInstance(algorithm, extraProvider());
		}
	}

	static synchronized Provider extraProvider() {
		// synchronized, so concurrent first calls create a single provider.
		if (extraProvider == null)
			extraProvider = new org.bouncycastle.jce.provider.BouncyCastleProvider();
		return extraProvider;
	}

	public void reset() {
		if (digest != null)
			digest.reset();
		else if (mac != null)
			mac.reset();
		hashValue = null;
	}

	public void initialize() {
		reset();
	}

	public int update(byte[] input, int offset, int length, byte[] output, int outOffset) {
		// One of digest or mac must be set, or this throws a NullPointerException.
		if (digest != null)
			digest.update(input, offset, length);
		else
			mac.update(input, offset, length);
		// The copy is skipped when output is the input at the same offset, as in an in-place
		// transform.
		if (output != null && (output != input || outOffset != offset))
			System.arraycopy(input, offset, output, outOffset, length);
		return length;
	}

	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outOffset) {
		return update(input, offset, length, output, outOffset);
	}

	/** Adds the last piece and computes the hash; returns a copy of that piece. */
	public byte[] finish(byte[] input, int offset, int length) {
		update(input, offset, length, null, 0);
		// digest() and doFinal() also reset the engine, so the next update starts a new hash.
		hashValue = digest != null ? digest.digest() : mac.doFinal();
		// This returns the last piece, not the hash; read the hash with getHash.
		return java.util.Arrays.copyOfRange(input, offset, offset + length);
	}

	public byte[] transformFinalBlock(byte[] input, int offset, int length) {
		return finish(input, offset, length);
	}

	public byte[] getHash() {
		// A copy, so a caller cannot change the stored hash.
		return hashValue == null ? null : hashValue.clone();
	}

	/** Hashes data on its own, from a fresh start. */
	public byte[] computeHash(byte[] data) {
		// Resets first so that input fed earlier does not mix into this hash.
		reset();
		finish(data, 0, data.length);
		return getHash();
	}

	/** MD5 followed by SHA-1 (36 bytes), the hash of TLS 1.0 signatures. */
	static class Md5Sha1 extends MessageDigest {
		private final MessageDigest md5, sha1;

		Md5Sha1() throws NoSuchAlgorithmException {
			super("MD5SHA1");
			md5 = MessageDigest.getInstance("MD5");
			sha1 = MessageDigest.getInstance("SHA-1");
		}

		protected void engineUpdate(byte input) {
			md5.update(input);
			sha1.update(input);
		}

		protected void engineUpdate(byte[] input, int offset, int len) {
			md5.update(input, offset, len);
			sha1.update(input, offset, len);
		}

		protected byte[] engineDigest() {
			// MD5 fills bytes 0 to 15 and SHA-1 fills bytes 16 to 35.
			byte[] result = java.util.Arrays.copyOf(md5.digest(), 36);
			System.arraycopy(sha1.digest(), 0, result, 16, 20);
			return result;
		}

		protected void engineReset() {
			md5.reset();
			sha1.reset();
		}
	}
}

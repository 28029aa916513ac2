package TorteBex;

import java.math.BigInteger;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Static helpers of the cipher classes: algorithms and digests by name, random bytes, key sizes. */
class CipherFactory {
	/**
	 * One SecureRandom serves every randomBytes call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The symmetric algorithm of that name, from the default crypto provider. */
	static CipherEngine getCipher(String name) throws CryptoException {
		try {
			// The cast throws ClassCastException when the algorithm is not a CipherEngine.
			return (CipherEngine) new DefaultCryptoProvider().createSymmetricAlgorithm(name);
		} catch (CryptoProviderException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	/** Sets the block mode: 1 CBC, 2 ECB. */
	static void setMode(Object cipher, int mode) {
		((SymmetricAlgorithmBase) cipher).setMode(mode);
	}

	static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** The unsigned big-endian bytes of a non-negative number, without a sign byte. */
	static byte[] toByteArray(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// BigInteger adds a leading zero when the top bit is set: 255 gives 00 FF, trimmed to FF.
		// Zero stays one byte.
		if (bytes.length > 1 && bytes[0] == 0)
			bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
		return bytes;
	}

	static boolean isLegalKeySize(KeySizes[] sizes, int bits) {
		for (KeySizes size : sizes) {
			// Legal at the minimum, or inside the range on a step of skip. Example: 128-256 by 64
			// accepts 192, not 160; skip 0 allows only the minimum.
			if (bits == size.getMinSize() || (bits >= size.getMinSize() && bits <= size.getMaxSize()
					&& size.getSkipSize() > 0 && (bits - size.getMinSize()) % size.getSkipSize() == 0))
				return true;
		}
		return false;
	}

	static void reportInvalidKeySize(KeySizes[] sizes) throws CryptoException {
		StringBuilder text = new StringBuilder("Invalid key size; legal sizes:");
		for (KeySizes size : sizes)
			text.append(' ').append(size.getMinSize()).append('-').append(size.getMaxSize()).append('/').append(size.getSkipSize());
		throw new CryptoException(text.toString());
	}

	/** Runs one block of a JDK cipher in ECB, in place. */
	static void runBlock(String algorithm, byte[] key, boolean decrypt, byte[] block) throws CryptoException {
		try {
			// With NoPadding block must be a whole number of cipher blocks; doFinal writes the
			// result over it.
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
			cipher.doFinal(block, 0, block.length, block, 0);
		} catch (java.security.GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	/** The digest of that name, of the type RSA signatures select their DigestInfo by. */
	static Digest createDigest(String name) throws CryptoException {
		// Case and hyphens are ignored, so sha-256 and SHA256 both match.
		switch (name.toUpperCase().replace("-", "")) {
		case "SHA1":
			return new RsaCipherBase.SHA1Digest();
		case "MD5":
			return new MD5Digest();
		case "MD2":
			return new MD2Digest();
		case "SHA224":
			return new Sha224Digest();
		case "SHA256":
			return new Sha256Digest();
		case "SHA384":
			return new SHA384Digest();
		case "SHA512":
			return new SHA512Digest();
		case "MD5SHA1":
			return new MD5SHA1Digest();
		case "RIPEMD160":
			return new RIPEMD160Digest();
		default:
			throw new CryptoException("Unsupported hash: " + name + ".");
		}
	}
}

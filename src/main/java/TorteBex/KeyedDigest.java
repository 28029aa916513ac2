package TorteBex;

import java.security.MessageDigest;

/** HMAC (RFC 2104) over any 64-byte-block digest. */
class KeyedDigest {
	/** A key longer than the block is hashed; the key is then zero-padded to 64 bytes. */
	byte[] prepareKey(MessageDigest digest, byte[] key) {
		if (key.length > 64)
			key = digest.digest(key);
		// A shorter key, or the hash of a longer one, is zero-padded to 64 bytes.
		return java.util.Arrays.copyOf(key, 64);
	}

	/** The HMAC of the digest's algorithm (the JDK's, through KeyedHashAlgorithm) with the prepared key. */
	byte[] compute(MessageDigest digest, byte[] preparedKey, byte[] data) {
		// The hyphen is dropped, so "SHA-256" becomes "HmacSHA256", the JDK's name.
		KeyedHashAlgorithm mac = new KeyedHashAlgorithm("Hmac" + digest.getAlgorithm().replace("-", ""));
		mac.setKey(preparedKey);
		return mac.computeHash(data);
	}
}

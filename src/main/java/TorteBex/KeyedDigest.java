package TorteBex;

import java.security.MessageDigest;

/** HMAC (RFC 2104) over any 64-byte-block digest. */
class KeyedDigest {
	/** A key longer than the block is hashed; the key is then zero-padded to 64 bytes. */
	byte[] prepareKey(MessageDigest digest, byte[] key) {
		if (key.length > 64)
			key = digest.digest(key);
		return java.util.Arrays.copyOf(key, 64);
	}

	byte[] compute(MessageDigest digest, byte[] preparedKey, byte[] data) {
		byte[] inner = new byte[64], outer = new byte[64];
		for (int i = 0; i < 64; i++) {
			inner[i] = (byte) (preparedKey[i] ^ 0x36);
			outer[i] = (byte) (preparedKey[i] ^ 0x5C);
		}
		digest.reset();
		digest.update(inner);
		byte[] innerHash = digest.digest(data);
		digest.update(outer);
		return digest.digest(innerHash);
	}
}

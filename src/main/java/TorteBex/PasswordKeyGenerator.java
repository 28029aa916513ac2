package TorteBex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** PBKDF2 with HMAC-SHA1 (RFC 2898) over password bytes. */
class PasswordKeyGenerator {
	private final byte[] password, salt;
	private final int iterations;

	PasswordKeyGenerator(byte[] password, byte[] salt, int iterations) {
		this.password = password;
		this.salt = salt;
		this.iterations = iterations;
	}

	byte[] deriveBytes(int count) throws KeyDerivationException {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(password, "HmacSHA1"));
			byte[] out = new byte[count];
			for (int block = 1, done = 0; done < count; block++, done += 20) {
				mac.update(salt);
				byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
				byte[] t = u.clone();
				for (int i = 1; i < iterations; i++) {
					u = mac.doFinal(u);
					for (int j = 0; j < t.length; j++)
						t[j] ^= u[j];
				}
				System.arraycopy(t, 0, out, done, Math.min(20, count - done));
			}
			return out;
		} catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
			throw new KeyDerivationException(e);
		}
	}
}

package TorteBex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** An HMAC: a HashEngine over a JDK (or BouncyCastle) Mac, ready once setKey has run. */
public class KeyedHashAlgorithm extends HashAlgorithm {
	private final String macAlgorithm;

	public KeyedHashAlgorithm(String macAlgorithm) {
		this.macAlgorithm = macAlgorithm;
	}

	public void setKey(byte[] key) {
		try {
			try {
				mac = Mac.getInstance(macAlgorithm);
			} catch (java.security.NoSuchAlgorithmException e) {
				// The extra provider is tried only when the default providers lack the algorithm.
				mac = Mac.getInstance(macAlgorithm, extraProvider());
			}
			mac.init(new SecretKeySpec(key, macAlgorithm));
		} catch (java.security.GeneralSecurityException e) {
			// Any failure, including a refused key, comes out as HashException.
			throw new HashException(e);
		}
	}
}

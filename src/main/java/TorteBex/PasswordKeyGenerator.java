package TorteBex;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/** PBKDF2 with HMAC-SHA1 (RFC 2898) over password bytes, through BouncyCastle's generator. */
class PasswordKeyGenerator {
	private final PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();

	/**
	 * The password and salt bytes are used as given; no text encoding is applied here.
	 */
	PasswordKeyGenerator(byte[] password, byte[] salt, int iterations) {
		generator.init(password, salt, iterations);
	}

	/**
	 * Throws KeyDerivationException when the generator fails at run time.
	 */
	byte[] deriveBytes(int count) throws KeyDerivationException {
		try {
			// The generator takes a size in bits, so 32 bytes are asked for as 256 bits.
			return ((KeyParameter) generator.generateDerivedParameters(8 * count)).getKey();
		} catch (RuntimeException e) {
			throw new KeyDerivationException(e);
		}
	}
}

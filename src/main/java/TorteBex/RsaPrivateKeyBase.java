package TorteBex;

import java.math.BigInteger;

/** The parts of an RSA private key (PKCS #1 order) and the password it was given with. */
public class RsaPrivateKeyBase {
	/**
	 * exponent1 and exponent2 are the CRT exponents belonging to prime1 and prime2.
	 */
	protected BigInteger modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient;
	protected String password;

	public void setPassword(String password) {
		this.password = password;
	}
}

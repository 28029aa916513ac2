package TorteBex;

import java.math.BigInteger;

/** An RSA public key (modulus and exponent) and the password it was given with. */
public class RsaKeyMaterial {
	protected BigInteger modulus, exponent;
	protected String password;

	/**
	 * Kept exactly as given, with no check; null stays null.
	 */
	public void applyPassword(String password) {
		this.password = password;
	}
}

package TorteBex;

/** A source of random numbers and bytes (SecureRandom: RSA padding is drawn from it). */
public class RandomSource extends java.security.SecureRandom {
	/**
	 * Fills the whole array.
	 */
	public void fillBytes(byte[] bytes) {
		nextBytes(bytes);
	}
}

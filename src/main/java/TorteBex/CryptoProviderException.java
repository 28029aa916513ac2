package TorteBex;

/** A crypto provider cannot create the algorithm asked for. */
public class CryptoProviderException extends Exception {
	/**
	 * Carries only a message, no numeric code.
	 */
	public CryptoProviderException(String message) {
		super(message);
	}
}

package TorteBex;

/** Keys cannot be derived from a password. */
public class KeyDerivationException extends Exception {
	public KeyDerivationException(Throwable cause) {
		// A null cause throws NullPointerException here; otherwise its message becomes this
		// exception's message.
		super(cause.getMessage(), cause);
	}
}

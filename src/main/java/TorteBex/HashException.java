package TorteBex;

/** A digest cannot be set up or run. */
public class HashException extends RuntimeException {
	public HashException(Throwable cause) {
		// Takes the cause's message so the underlying reason shows directly.
		super(cause.getMessage(), cause);
	}
}

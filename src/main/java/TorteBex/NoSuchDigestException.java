package TorteBex;

/** The Java runtime lacks the digest asked for; wraps java.security.NoSuchAlgorithmException. */
public class NoSuchDigestException extends CryptoException {
	public NoSuchDigestException(Throwable cause) {
		super(cause);
	}
}

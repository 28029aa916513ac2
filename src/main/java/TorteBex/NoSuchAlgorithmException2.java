package TorteBex;

/** The Java runtime lacks the digest asked for; wraps java.security.NoSuchAlgorithmException. */
public class NoSuchAlgorithmException2 extends CryptoException {
	public NoSuchAlgorithmException2(Throwable cause) {
		super(cause);
	}
}

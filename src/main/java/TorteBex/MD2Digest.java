package TorteBex;

/** MD2. */
public class MD2Digest extends DigestBase {
	public MD2Digest() throws NoSuchDigestException {
		// "MD2" is the lookup name for DigestBase. Construction may throw NoSuchDigestException.
		super("MD2", null);
	}
}

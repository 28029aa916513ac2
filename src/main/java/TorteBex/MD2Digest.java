package TorteBex;

/** MD2. */
public class MD2Digest extends DigestBase {
	public MD2Digest() throws NoSuchAlgorithmException2 {
		super("MD2", null);
	}
}

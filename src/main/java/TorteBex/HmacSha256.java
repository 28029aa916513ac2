package TorteBex;

/** HMAC-SHA256. */
public class HmacSha256 extends HmacBase {
	public HmacSha256() {
		// Standard JCA MAC name; tags are 32 bytes.
		super("HmacSHA256");
	}
}

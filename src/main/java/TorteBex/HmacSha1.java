package TorteBex;

/** HMAC-SHA1. */
public class HmacSha1 extends HmacBase {
	public HmacSha1() {
		// Standard JCA MAC name; tags are 20 bytes.
		super("HmacSHA1");
	}
}

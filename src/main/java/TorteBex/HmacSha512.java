package TorteBex;

/** HMAC-SHA512. */
public class HmacSha512 extends HmacBase {
	public HmacSha512() {
		// Standard JCA MAC name; tags are 64 bytes.
		super("HmacSHA512");
	}
}

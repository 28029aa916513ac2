package TorteBex;

/** HMAC-SHA384. */
public class HmacSha384 extends HmacBase {
	public HmacSha384() {
		// Standard JCA MAC name; tags are 48 bytes.
		super("HmacSHA384");
	}
}

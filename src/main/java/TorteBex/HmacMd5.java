package TorteBex;

/** HMAC-MD5. */
public class HmacMd5 extends HmacBase {
	public HmacMd5() {
		// Standard JCA MAC name; tags are 16 bytes.
		super("HmacMD5");
	}
}

package TorteBex;

/** HMAC-RIPEMD160 (BouncyCastle). */
public class HmacRipemd160 extends HmacBase {
	public HmacRipemd160() {
		// The JDK has no HMAC-RIPEMD160, so this name needs the BouncyCastle provider.
		super("HmacRIPEMD160");
	}
}

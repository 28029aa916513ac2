package TorteBex;

/** An HMAC; without an algorithm name it is HMAC-SHA224. */
public class HmacBase extends KeyedHashAlgorithm {
	public HmacBase() {
		// HmacSha224 gets HMAC-SHA224 through this no-argument constructor.
		this("HmacSHA224");
	}

	protected HmacBase(String macAlgorithm) {
		super(macAlgorithm);
	}
}

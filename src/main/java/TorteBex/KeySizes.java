package TorteBex;

/** Legal key, block or nonce sizes of an algorithm, in bits. */
public class KeySizes extends SizeRange {
	public KeySizes(int minBits, int maxBits, int skipBits) {
		// All three are in bits and go to SizeRange in the same order.
		super(minBits, maxBits, skipBits);
	}
}

package TorteBex;

/** A range of sizes in bits: from the minimum to the maximum in steps of the skip size. */
public class SizeRange {
	/**
	 * The constructor stores the values as given. Nothing enforces min <= max or a positive step.
	 */
	private final int minSize, maxSize, skipSize;

	public SizeRange(int minSize, int maxSize, int skipSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getSkipSize() {
		return skipSize;
	}
}

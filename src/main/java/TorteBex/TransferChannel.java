package TorteBex;

/**
 * One direction of a transfer (0 upload, 1 download) with its expected length, so an offset can
 * be given as the percentage done.
 */
public class TransferChannel {
	/**
	 * Stays -1 until the expected length is known, and 0 or less gives no percentage.
	 */
	long total = -1;

	/** The percentage of the expected length that offset has reached, or -1 when it is unknown. */
	public int labelFor(long offset) {
		// Capped at 100 when the offset runs past the total, so 150 of 100 gives 100.
		return total > 0 ? (int) Math.min(100, offset * 100 / total) : -1;
	}

	/** The same as labelFor, under the name a message uses. */
	public int getData(long offset) {
		return labelFor(offset);
	}
}

package TorteBex;

/** A write position in a MemoryBuffer, as an absolute offset. */
class WriteCursor {
	private final MemoryBuffer buffer;
	private int position;

	WriteCursor(MemoryBuffer buffer, int position) {
		this.buffer = buffer;
		this.position = position;
	}

	int getPosition() {
		return position;
	}

	/**
	 * The same value as getPosition, widened to long.
	 */
	long getOffset() {
		return position;
	}
}

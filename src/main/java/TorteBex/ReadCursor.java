package TorteBex;

/** A read position in a MemoryBuffer, as an absolute offset. */
class ReadCursor {
	private final MemoryBuffer buffer;
	private final int position;

	/**
	 * Both fields are final, so a cursor marks one position and never moves.
	 */
	ReadCursor(MemoryBuffer buffer, int position) {
		this.buffer = buffer;
		this.position = position;
	}
}

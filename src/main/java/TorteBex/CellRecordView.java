package TorteBex;

/** A cell record in a MemoryBuffer seen at its absolute offset. */
class CellRecordView {
	private final MemoryBuffer store;
	/**
	 * Keeps the buffer itself, not a copy of the record bytes.
	 */
	private final int offset;

	CellRecordView(MemoryBuffer store, int offset) {
		this.store = store;
		this.offset = offset;
	}
}

package TorteBex;

/**
 * A record whose content step is read; readRemainder finishes it.
 */
class RecordCodec extends RecordBase {

	/**
	 * This is another name for finishParse, for records that finish through readRemainder.
	 */
	protected int readRemainder(byte[] buffer, int offset) {
		return finishParse(buffer, offset);
	}
}

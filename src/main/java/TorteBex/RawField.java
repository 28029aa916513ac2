package TorteBex;

/**
 * One field of a record, taken as it comes. Given a context-specific tag ([n]) it is an optional
 * field: absent, and read without consuming anything, when the content ends or another tag follows.
 */
class RawField extends RecordBase {

	@Override
	public int consume(byte[] buffer, int offset) {
		// 0x80 in the top two bits marks a context-specific tag. An absent field returns offset
		// unmoved.
		if (!complete && (tag & 0xC0) == 0x80 && (atEnd(buffer, offset) || peekTag(buffer, offset) != tag)) {
			data = null;
			setComplete(true);
			return offset;
		}
		return super.consume(buffer, offset);
	}
}

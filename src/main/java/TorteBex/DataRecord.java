/*
 * Writes and reads a record made of a header, a byte-array body and an optional trailer; write
 * assembles the parts in a scratch buffer, adds the record id and copies the result to the output.
 */
package TorteBex;

class DataRecord extends RecordBase {
	
	PrefixRecord header = new PrefixRecord();
	
	ByteArrayField body = new ByteArrayField();
	
	TrailerRecord trailer = new TrailerRecord();
			
	private boolean initialized = false;
	
	public DataRecord() {
		this.recordId = 48;
	}

	@Override
	public void write(OutputBuffer output) throws WriteException {
		OutputBuffer buffer = new OutputBuffer();
		
		header.write(buffer);
		body.write(buffer);

		if (trailer.isPresent()) {
			trailer.write(buffer);
		}
		
		buffer.writeRecordId(recordId);
		
		output.writeBytes(buffer.toByteArray());
	}

	@Override
	protected int read(byte[] data, int offset) {
		int position = header.read(data, offset);
		
		if (!header.complete)
			return position;

		position = body.read(data, position);
		
		if (!body.complete)
			return position;

		// The trailer flag is read once, as the word right after the body, without advancing
		// position, and a value of 2 means present. If no byte is left there, the flag stays
		// unread and a later call tries again.
		if (!initialized) {
			if (position >= data.length)
				return position;

			readInitFlag(data, position);
		}

		if (trailer.isPresent()) {
			position = trailer.read(data, position);
		}

		return readTail(data, position);
	}
	
	private void readInitFlag(byte[] data, int offset) {
		trailer.setPresent(readWord(data, offset) == 2);
		initialized = true;
	}
}

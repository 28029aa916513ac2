package TorteBex;

/**
 * A DER element written to and read from an AsnInputStream.
 */
class AsnStreamRecord extends RecordBase {

	public void encode(AsnInputStream out) throws AsnException {
		try {
			write(out);
		} catch (WriteException e) {
			throw new AsnException(e);
		}
	}

	public void decode(AsnInputStream in) throws AsnException {
		// One whole element is read from the stream and then parsed from offset 0.
		consume(in.readElement(), 0);
	}
}

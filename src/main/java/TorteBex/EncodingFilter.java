package TorteBex;

/**
 * Provides wrapping for any record to be decoded from ML text.
 */

class EncodingFilter extends RecordBase {

    /**
     * AlgorithmOid
     */

    AlgorithmOid tokenizer = new AlgorithmOid();


    /**
     * Inner filter
     */

    public RecordBase innerFilter = new RecordBase();


    /**
     * Indicates whether check for tags/prefix was done already or not
     */

    private boolean prefixChecked = false;


    /**
     * Creates filter instance
     */
    public EncodingFilter() {
        // Record type 48 is what write() stores for this filter.
        recordType = 48;
        // The inner filter starts active and non-strict; markTerminator may switch it off after
        // the first match.
        innerFilter.setStrict(false);
        innerFilter.setActive(true);
    }


    /**
     * Writes output
     *
     * @param output output structure to write to
     * @throws WriteException on output error
     */

    @Override
    public void write(OutputBuffer output) throws WriteException {
        OutputBuffer buf = new OutputBuffer();

        // The tokenizer output is written before the inner filter's and the type comes last;
        // readers depend on this order.
        tokenizer.write(buf);
        if ( innerFilter.isActive() )
            innerFilter.write(buf);
        buf.writeType(recordType);
        output.append(buf.toBytes());
    }


    /**
     * Transforms block of data
     *
     * @param data   data buffer
     * @param offset offset within buffer
     * @return resulting offset
     */

    @Override
    protected int transform(byte[] data, int offset) {

        int spaceCount = tokenizer.scan(data, offset);

        // Without a match, or when too little data is left in double-byte mode to hold a two-byte
        // unit, the offset is returned unchanged so a later call can try again.
        if ( !tokenizer.matched || (doubleByte && spaceCount + 1 >= data.length) )
            return spaceCount;

        // Check if this has required tags
        if ( !prefixChecked )
            markTerminator(tokenizer.start + tokenizer.length, data, spaceCount);

        if ( innerFilter.isActive() ) {
            spaceCount = innerFilter.consume(data, spaceCount);
            // While the inner filter is incomplete, processing stops at its offset; once it
            // completes it is reset for the next record.
            if ( !innerFilter.complete )
                return spaceCount;
            innerFilter.reset();
        }

        return processRemainder(data, spaceCount);
    }


    /**
     * Deactivates the inner filter when the terminator is found.
     *
     * @param length   length of sequence
     * @param data     data buffer
     * @param startPos position to check at
     */

    protected void markTerminator(int length, byte[] data, int startPos) {

        // In double-byte mode a pair of zero bytes ends the prefix; otherwise the length is
        // compared with limit. This check runs only once per filter.
        if ( doubleByte ) {
            if ( readByte(data, startPos) == 0 && readByte(data, startPos + 1) == 0 )
                innerFilter.setActive(false);
        } else if ( length >= limit )
            innerFilter.setActive(false);

        prefixChecked = true;
    }

}

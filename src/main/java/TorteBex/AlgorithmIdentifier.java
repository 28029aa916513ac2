package TorteBex;

/**
 * An algorithm identifier: the algorithm's object identifier and its optional parameters.
 */

class AlgorithmIdentifier extends RecordBase {

    /**
     * The algorithm's object identifier
     */

    AlgorithmOid algorithm = new AlgorithmOid();


    /**
     * The parameters, taken as they come
     */

    public RecordBase parameters = new RecordBase();


    /**
     * Indicates whether the check for parameters was done already or not
     */

    private boolean parametersChecked = false;


    /**
     * Creates an identifier instance
     */
    public AlgorithmIdentifier() {
        // Record type 48 is what write() stores for this identifier.
        recordType = 48;
        // The parameters start active and non-strict; checkParameters may switch it off after
        // the first match.
        parameters.setStrict(false);
        parameters.setActive(true);
    }


    /**
     * Writes output
     *
     * @param output output structure to write to
     * @throws WriteException on output error
     */

    @Override
    public void write(OutputBuffer output) throws WriteException {
        // The record is built in its own buffer so that it reaches output in a single append.
        OutputBuffer buf = new OutputBuffer();

        // The algorithm output is written before the parameters and the type comes last;
        // readers depend on this order.
        algorithm.write(buf);
        // An inactive parameters record is left out of the output, for example after
        // checkParameters found none.
        if ( parameters.isActive() )
            parameters.write(buf);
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

        int position = algorithm.scan(data, offset);

        // Without a match, or when too little data is left in double-byte mode to hold a two-byte
        // unit, the offset is returned unchanged so a later call can try again.
        if ( !algorithm.matched || (doubleByte && position + 1 >= data.length) )
            return position;

        // Check if this has required tags
        if ( !parametersChecked )
            checkParameters(algorithm.start + algorithm.length, data, position);

        if ( parameters.isActive() ) {
            // The position moves past whatever parameter bytes this call consumed.
            position = parameters.consume(data, position);
            // While the parameters are incomplete, processing stops at its offset; once it
            // completes it is reset for the next record.
            if ( !parameters.complete )
                return position;
            parameters.reset();
        }

        return processRemainder(data, position);
    }


    /**
     * Deactivates the parameters when none follow the object identifier.
     *
     * @param length   length of sequence
     * @param data     data buffer
     * @param startPos position to check at
     */

    protected void checkParameters(int length, byte[] data, int startPos) {

        // In double-byte mode a pair of zero bytes ends the prefix; otherwise the length is
        // compared with limit. This check runs only once per identifier.
        if ( doubleByte ) {
            if ( readByte(data, startPos) == 0 && readByte(data, startPos + 1) == 0 )
                parameters.setActive(false);
        } else if ( length >= limit )
            parameters.setActive(false);

        parametersChecked = true;
    }

}

package TorteBex;

/**
 * A PKCS#7 signer info: a composite record that writes its blocks in a fixed order, with two
 * optional attribute blocks, inside a single record header of type 48.
 */
class SignerInfo extends RecordBase {
    SignerVersion firstBlock;
    IssuerAndSerialNumber secondBlock;
    DigestAlgorithmField thirdBlock;
    AuthenticatedAttributes authenticatedAttributes;
    DigestEncryptionAlgorithmField fourthBlock;
    EncryptedDigest fifthBlock;
    UnauthenticatedAttributes unauthenticatedAttributes;
    
    // whether the presence of each attribute block has already been determined
    private boolean authenticatedChecked = false;
    private boolean unauthenticatedChecked = false;
    
    public SignerInfo() {
        firstBlock = new SignerVersion();
        secondBlock = new IssuerAndSerialNumber();
        thirdBlock = new DigestAlgorithmField();
        authenticatedAttributes = new AuthenticatedAttributes();
        fourthBlock = new DigestEncryptionAlgorithmField();
        fifthBlock = new EncryptedDigest();
        unauthenticatedAttributes = new UnauthenticatedAttributes();
        recordType = 48;
        // attribute blocks
        authenticatedAttributes.setPresent(false);
        unauthenticatedAttributes.setPresent(false);
        authenticatedAttributes.recordType = 0xa0;
        unauthenticatedAttributes.recordType = 0xa1;
    }
    
    @Override
    public void writeTo(OutputBuffer out) throws WriteException {
        // The blocks are written into a separate buffer first so the header can wrap the complete
        // body.
        OutputBuffer body = new OutputBuffer();
        // Block 1
        firstBlock.writeTo(body);
        // Block 2
        secondBlock.writeTo(body);
        // Block 3
        thirdBlock.writeTo(body);
        // Authenticated attributes
        if (authenticatedAttributes.isPresent()) {
            // The type is set again right before writing, so 0xa0 is written even if recordType
            // was changed after construction.
            authenticatedAttributes.setRecordType(0xa0);
            authenticatedAttributes.writeTo(body);
        } 
        // Block 4
        fourthBlock.writeTo(body);
        // block 5
        fifthBlock.writeTo(body);
        // Unauthenticated attributes
        if (unauthenticatedAttributes.isPresent()) {
            // The type is reset to 0xa1 here for the same reason as the authenticated block.
            unauthenticatedAttributes.setRecordType(0xa1);
            unauthenticatedAttributes.writeTo(body);
        }  
        // wrap the body with this record's type
        body.writeHeader(recordType);
        // write body out
        out.write(body.toByteArray());
    }
    
    @Override
    protected int parse(byte[] buffer, int offset) {
        int pos = offset;
        // each block stops the parse when it was not read completely
        int rc = firstBlock.read(buffer, pos);
        // Each read returns the next position when it succeeds. When a block is not valid, its
        // return value is handed back as this parse's result.
        if (!firstBlock.valid) return rc;
        pos = rc;
        rc = secondBlock.read(buffer, pos);
        if (!secondBlock.valid) return rc;
        pos = rc;
        rc = thirdBlock.read(buffer, pos);
        if (!thirdBlock.valid) return rc;
        pos = rc;        
        // Authenticated attributes
        if (!authenticatedChecked) {
            // Stops before detection at the end of the buffer, so the presence check is left for a
            // later parse.
            if (pos >= buffer.length) return pos;
            // Detection runs only once per instance. Later parses reuse the stored answer, even if
            // different bytes sit at pos.
            detectAuthenticatedAttributes(buffer, pos);
        }
        if (authenticatedAttributes.isPresent()) {
            // Unlike the other blocks, an attribute block's valid flag is not checked.
            rc = authenticatedAttributes.read(buffer, pos);
            // The returned position is taken even when the attribute block was not read
            // completely.
            pos = rc;
        }
        rc = fourthBlock.read(buffer, pos);
        if (!fourthBlock.valid) return rc;
        pos = rc;        
        rc = fifthBlock.read(buffer, pos);
        if (!fifthBlock.valid) return rc;
        pos = rc;        
        // unauthenticated attributes are only looked for when bytes remain
        if (pos < buffer.length) {
            if (!unauthenticatedChecked) {
                detectUnauthenticatedAttributes(buffer, pos);
            }
            if (unauthenticatedAttributes.isPresent()) {
                rc = unauthenticatedAttributes.read(buffer, pos);
                pos = rc;
            }
        }
        // parse whatever follows the blocks
        pos = parseTrailer(buffer, pos);
        // return new position
        return pos;
    }
    
    // authenticated attributes are present when the type at offset is 160 (0xa0)
    protected void detectAuthenticatedAttributes(byte[] buffer, int offset) {
        int type = readInt(buffer,offset);
        // Any other type marks the block absent, and the check is not repeated on later parses.
        if (type == 160) authenticatedAttributes.setPresent(true);
        else authenticatedAttributes.setPresent(false);
        authenticatedChecked = true;
    }
    
    // unauthenticated attributes are present when the type at offset is 161 (0xa1)
    protected void detectUnauthenticatedAttributes(byte[] buffer, int offset) {
        int type = readInt(buffer,offset);
        if (type == 161) unauthenticatedAttributes.setPresent(true);
        else unauthenticatedAttributes.setPresent(false);
        unauthenticatedChecked = true;
    }
  
}

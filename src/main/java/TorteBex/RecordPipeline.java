package TorteBex;

/**
 * Composite record that writes its blocks in a fixed order, with two optional mask blocks, inside
 * a single record header of type 48.
 */
class RecordPipeline extends RecordBase {
    FirstRecordBlock firstBlock;
    SecondRecordBlock secondBlock;
    ThirdRecordBlock thirdBlock;
    MaskBlockA maskBlockA;
    FourthRecordBlock fourthBlock;
    FifthRecordBlock fifthBlock;
    MaskBlockB maskBlockB;
    
    // whether the presence of each mask block has already been determined
    private boolean maskAChecked = false;
    private boolean maskBChecked = false;
    
    public RecordPipeline() {
        firstBlock = new FirstRecordBlock();
        secondBlock = new SecondRecordBlock();
        thirdBlock = new ThirdRecordBlock();
        maskBlockA = new MaskBlockA();
        fourthBlock = new FourthRecordBlock();
        fifthBlock = new FifthRecordBlock();
        maskBlockB = new MaskBlockB();
        recordType = 48;
        // mask blocks
        maskBlockA.setPresent(false);
        maskBlockB.setPresent(false);
        maskBlockA.recordType = 0xa0;
        maskBlockB.recordType = 0xa1;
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
        // Mask 1
        if (maskBlockA.isPresent()) {
            maskBlockA.setRecordType(0xa0);
            maskBlockA.writeTo(body);
        } 
        // Block 4
        fourthBlock.writeTo(body);
        // block 5
        fifthBlock.writeTo(body);
        // Mask 2
        if (maskBlockB.isPresent()) {
            maskBlockB.setRecordType(0xa1);
            maskBlockB.writeTo(body);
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
        if (!firstBlock.valid) return rc;
        pos = rc;
        rc = secondBlock.read(buffer, pos);
        if (!secondBlock.valid) return rc;
        pos = rc;
        rc = thirdBlock.read(buffer, pos);
        if (!thirdBlock.valid) return rc;
        pos = rc;        
        // Mask part A
        if (!maskAChecked) {
            // Stops before detection at the end of the buffer, so the presence check is left for a
            // later parse.
            if (pos >= buffer.length) return pos;
            detectMaskA(buffer, pos);
        }
        if (maskBlockA.isPresent()) {
            // Unlike the other blocks, a mask block's valid flag is not checked.
            rc = maskBlockA.read(buffer, pos);
            pos = rc;
        }
        rc = fourthBlock.read(buffer, pos);
        if (!fourthBlock.valid) return rc;
        pos = rc;        
        rc = fifthBlock.read(buffer, pos);
        if (!fifthBlock.valid) return rc;
        pos = rc;        
        // mask block B is only looked for when bytes remain
        if (pos < buffer.length) {
            if (!maskBChecked) {
                detectMaskB(buffer, pos);
            }
            if (maskBlockB.isPresent()) {
                rc = maskBlockB.read(buffer, pos);
                pos = rc;
            }
        }
        // parse whatever follows the blocks
        pos = parseTrailer(buffer, pos);
        // return new position
        return pos;
    }
    
    // mask block A is present when the type at offset is 160 (0xa0)
    protected void detectMaskA(byte[] buffer, int offset) {
        int type = readInt(buffer,offset);
        if (type == 160) maskBlockA.setPresent(true);
        else maskBlockA.setPresent(false);
        maskAChecked = true;
    }
    
    // mask block B is present when the type at offset is 161 (0xa1)
    protected void detectMaskB(byte[] buffer, int offset) {
        int type = readInt(buffer,offset);
        if (type == 161) maskBlockB.setPresent(true);
        else maskBlockB.setPresent(false);
        maskBChecked = true;
    }
  
}

package TorteBex;

/**
 * Record type 48 is made of a header, body and footer stage, which must be read and written in
 * this order.
 */
class TripleStageCodec extends RecordCodec
{
    HeaderCodec headerStage;
    AlgorithmIdentifier bodyStage;
    FooterCodec footerStage;
    
    public TripleStageCodec() {
        this.headerStage = new HeaderCodec();
        this.bodyStage = new AlgorithmIdentifier();
        this.footerStage = new FooterCodec();
        this.recordType = 48;
    }
    
    @Override
    public void write(final OutputBuffer buffer) throws WriteException {
        // The stages are written to a temporary buffer so the record can be wrapped with its type
        // before it is copied out.
        final OutputBuffer tempBuffer = new OutputBuffer();
        this.headerStage.write(tempBuffer);
        this.bodyStage.write(tempBuffer);
        this.footerStage.write(tempBuffer);
        tempBuffer.wrapRecord(this.recordType);
        buffer.writeBytes(tempBuffer.toByteArray());
    }
    
    @Override
    protected int read(final byte[] data, final int offset) {
        // Reading stops at the first incomplete stage and returns the position reached; the
        // remainder is read only after all three stages complete.
        int n = this.headerStage.read(data, offset);
        if (!this.headerStage.complete) {
            return n;
        }
        n = this.bodyStage.read(data, n);
        if (!this.bodyStage.complete) {
            return n;
        }
        n = this.footerStage.read(data, n);
        if (!this.footerStage.complete) {
            return n;
        }
        return this.readRemainder(data, n);
    }
}

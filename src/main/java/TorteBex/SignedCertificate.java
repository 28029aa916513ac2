package TorteBex;

/**
 * An X.509 certificate, record type 48, is made of the to-be-signed body, the signature algorithm
 * and the signature stage, which must be read and written in this order.
 */
class SignedCertificate extends RecordCodec
{
    TbsCertificateField tbsCertificate;
    AlgorithmIdentifier signatureAlgorithm;
    SignatureField signature;
    
    public SignedCertificate() {
        this.tbsCertificate = new TbsCertificateField();
        this.signatureAlgorithm = new AlgorithmIdentifier();
        this.signature = new SignatureField();
        this.recordType = 48;
    }
    
    @Override
    public void write(final OutputBuffer buffer) throws WriteException {
        // The stages are written to a temporary buffer so the record can be wrapped with its type
        // before it is copied out.
        final OutputBuffer tempBuffer = new OutputBuffer();
        this.tbsCertificate.write(tempBuffer);
        this.signatureAlgorithm.write(tempBuffer);
        this.signature.write(tempBuffer);
        tempBuffer.wrapRecord(this.recordType);
        // Only the finished, wrapped bytes reach buffer, so a stage that throws leaves buffer
        // unchanged.
        buffer.writeBytes(tempBuffer.toByteArray());
    }
    
    @Override
    protected int read(final byte[] data, final int offset) {
        // Reading stops at the first incomplete stage and returns the position reached; the
        // remainder is read only after all three stages complete.
        int n = this.tbsCertificate.read(data, offset);
        if (!this.tbsCertificate.complete) {
            return n;
        }
        // Each stage starts where the previous one stopped.
        n = this.signatureAlgorithm.read(data, n);
        if (!this.signatureAlgorithm.complete) {
            return n;
        }
        n = this.signature.read(data, n);
        if (!this.signature.complete) {
            return n;
        }
        return this.readRemainder(data, n);
    }
}

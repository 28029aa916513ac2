/*
 * Decodes and encodes a choice between a plain certificate and an extended certificate, picking
 * the branch from the first tag byte. decode can be called again on the same element: the branch
 * is chosen once, and later calls resume decoding that element and copy its length, totalLength
 * and complete values.
 */
package TorteBex;

class CertificateChoiceElement extends AsnElement {
  CertificateData certificate = null;
  ExtendedCertificate otherCertificate = null;
  private boolean choiceDecoded = false;

  public CertificateChoiceElement() {
  }

  @Override
  public void encode(EncodeBuffer out)
    throws SpreadsheetException
  {
    // Encoding with neither branch set throws; when both are set, only certificate is written.
    if ((this.certificate == null) && 
      (this.otherCertificate == null)) {
      throw new SpreadsheetException(CertificateChoice.NO_CHOICE_CODE, "None of the choices were specified in ExtendedCertificateOrCertificate.");
    }

    if (this.certificate != null) {
      this.certificate.encode(out);
    }
    else
      if (this.otherCertificate != null)
        this.otherCertificate.encode(out);
  }

  @Override
  public int decode(byte[] buffer, int start)
  {
    // Once complete, further calls consume nothing and return start unchanged.
    if (this.complete) {
      return start;
    }

    if (!this.choiceDecoded) {
      this.certificate = null;
      this.otherCertificate = null;
      // With no bytes left the choice stays undecided and both branches stay null, so a later call
      // with more data can still pick one.
      if (start >= buffer.length) {
        return start;
      }

      // Tag 160 selects the extended certificate and 48 selects the plain certificate; any other
      // tag throws code 222 before anything is decoded.
      if (peekTag(buffer, start) == 160)
      {
        this.otherCertificate = new ExtendedCertificate();
        this.choiceDecoded = true;
      }
      else if (peekTag(buffer, start) == 48) {
        this.certificate = new CertificateData();
        this.choiceDecoded = true;
      } else {
        throw new SpreadsheetException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
      }
    }

    if (this.otherCertificate != null) {
      start = this.otherCertificate.decode(buffer, start);
      this.length = this.otherCertificate.length;
      this.totalLength = this.otherCertificate.totalLength;
      this.complete = this.otherCertificate.complete;
    }
    else if (this.certificate != null) {
      start = this.certificate.decode(buffer, start);
      this.length = this.certificate.length;
      this.totalLength = this.certificate.totalLength;
      this.complete = this.certificate.complete;
    }

    return start;
  }
}

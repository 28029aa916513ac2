/*
 * Encodes and decodes a certificate body as a sequence, tag 48, of fields in a fixed order. The
 * order is version, serial number, signature, issuer, validity, subject, public key, two unique
 * IDs and then optional extensions. Decoding parses one field at a time and stops at the first
 * that is not present, returning the offset reached. tagChecked makes sure the extensions tag is
 * inspected only once.
 */
package TorteBex;

class TbsCertificate extends RecordBase
{
  VersionField version = new VersionField();
  RawField serialNumber = new RawField();
  RawField signature = new RawField();
  RawField issuer = new RawField();
  RawField validity = new RawField();
  RawField subject = new RawField();
  RawField subjectPublicKey = new RawField();
  RawField issuerUniqueId = new RawField();

  RawField subjectUniqueId = new RawField();
  ExtensionsField extensions = new ExtensionsField();
  private boolean tagChecked = false;

  public TbsCertificate()
  {
    this.tag = 48;
    // The two unique IDs use context tags [1] and [2] in primitive form.
    this.issuerUniqueId.setTag(0x81);
    this.subjectUniqueId.setTag(0x82);
  }

  @Override
  public void encode(OutputBuffer out)
    throws WriteException
  {
    // The fields are written into a separate buffer, which is wrapped with the sequence tag and
    // then copied to out as one block.
    OutputBuffer inner = new OutputBuffer();

    this.version.encode(inner);
    this.serialNumber.encode(inner);
    this.signature.encode(inner);
    this.issuer.encode(inner);
    this.validity.encode(inner);
    this.subject.encode(inner);
    this.subjectPublicKey.encode(inner);
    this.issuerUniqueId.encode(inner);

    this.subjectUniqueId.encode(inner);
    // Extensions are written only when present, and are re-tagged [3] (163) before output.
    if (this.extensions.isPresent()) {
      this.extensions.setTag(163);
      this.extensions.encode(inner);
    }

    inner.wrap(this.tag);
    out.write(inner.toByteArray());
  }

  @Override
  protected int decode(byte[] buffer, int start)
  {
    start = this.version.parse(buffer, start);
    // Each field must be present before the next is parsed; an absent one ends decoding at its
    // offset, and the later fields are left untouched.
    if (!this.version.present) {
      return start;
    }

    start = this.serialNumber.parse(buffer, start);
    if (!this.serialNumber.present) {
      return start;
    }

    start = this.signature.parse(buffer, start);
    if (!this.signature.present) {
      return start;
    }

    start = this.issuer.parse(buffer, start);
    if (!this.issuer.present) {
      return start;
    }

    start = this.validity.parse(buffer, start);
    if (!this.validity.present) {
      return start;
    }

    start = this.subject.parse(buffer, start);
    if (!this.subject.present) {
      return start;
    }

    start = this.subjectPublicKey.parse(buffer, start);
    if (!this.subjectPublicKey.present) {
      return start;
    }

    start = this.issuerUniqueId.parse(buffer, start);
    if (!this.issuerUniqueId.present) {
      return start;
    }

    start = this.subjectUniqueId.parse(buffer, start);
    if (!this.subjectUniqueId.present) {
      return start;
    }

    // At the end of the buffer, extensions are not checked and tagChecked stays false, so a later
    // call can still look for them.
    if (!this.tagChecked) {
      if (start >= buffer.length) {
        return finishParse(buffer, start);
      }

      readExtensionsTag(buffer, start);
    }

    // Only extensions marked present are parsed, and finishParse ends decoding either way.
    if (this.extensions.isPresent()) {
      start = this.extensions.parse(buffer, start);
    }

    return finishParse(buffer, start);
  }

  /**
   * Peeks at the tag without advancing start, so extensions parsing begins at the same offset;
   * tagChecked is set whatever the tag is.
   */
  private void readExtensionsTag(byte[] buffer, int start)
  {
    // Tag [3] (163) at this position marks extensions as present. Any other tag leaves them absent.
    int tag = peekTag(buffer, start);

    if (tag == 163) {
      this.extensions.setPresent(true);
    }

    this.tagChecked = true;
  }
}

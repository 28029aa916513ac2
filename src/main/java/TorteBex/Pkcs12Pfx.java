package TorteBex;

/**
 * A PKCS#12 PFX: encodes version, authenticated safe and MAC data in that order under tag 48, and
 * decodes them in the same order.
 */
class Pkcs12Pfx extends RecordBase {
   PfxVersion version = new PfxVersion();
   AuthenticatedSafe authSafe = new AuthenticatedSafe();
   TrailerRecord macData = new TrailerRecord();

   public Pkcs12Pfx() {
      this.tag = 48;
   }

   /**
    * Version, authSafe and macData go into a separate buffer, which is wrapped in tag 48 before it
    * is copied to output.
    */
   @Override
   public void write(OutputBuffer output) throws WriteException {
      OutputBuffer content = new OutputBuffer();
      this.version.write(content);
      this.authSafe.write(content);
      this.macData.write(content);
      content.encloseWithTag(this.tag);
      output.write(content.toByteArray());
   }

   @Override
   protected int parseBody(byte[] data, int offset) {
      int position = this.version.parse(data, offset);
      // When a part is incomplete, parsing stops at its position and the parts after it are not
      // read.
      if (!this.version.complete) {
         return position;
      } else {
         position = this.authSafe.parse(data, position);
         if (!this.authSafe.complete) {
            return position;
         } else {
            position = this.macData.parse(data, position);
            // Only when the MAC data is complete does parsing go on to whatever follows it.
            return !this.macData.complete ? position : this.parseRemaining(data, position);
         }
      }
   }
}

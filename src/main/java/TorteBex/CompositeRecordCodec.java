package TorteBex;

/**
 * Encodes header, body and trailer in that order under tag 48, and decodes them in the same order.
 */
class CompositeRecordCodec extends RecordBase {
   HeaderRecord headerCodec = new HeaderRecord();
   BodyRecord bodyCodec = new BodyRecord();
   TrailerRecord trailerCodec = new TrailerRecord();

   public CompositeRecordCodec() {
      this.tag = 48;
   }

   @Override
   public void write(OutputBuffer output) throws WriteException {
      OutputBuffer content = new OutputBuffer();
      this.headerCodec.write(content);
      this.bodyCodec.write(content);
      this.trailerCodec.write(content);
      content.encloseWithTag(this.tag);
      output.write(content.toByteArray());
   }

   @Override
   protected int parseBody(byte[] data, int offset) {
      int position = this.headerCodec.parse(data, offset);
      // When a part is incomplete, parsing stops at its position and the parts after it are not
      // read.
      if (!this.headerCodec.complete) {
         return position;
      } else {
         position = this.bodyCodec.parse(data, position);
         if (!this.bodyCodec.complete) {
            return position;
         } else {
            position = this.trailerCodec.parse(data, position);
            return !this.trailerCodec.complete ? position : this.parseRemaining(data, position);
         }
      }
   }
}

/*
 * Holds a raw byte array under tag 4 and writes it out with that same tag.
 */
package TorteBex;

class ByteArrayField extends RecordBase
{
  public ByteArrayField()
  {
    this.tag = 4;
  }

  public ByteArrayField(byte[] theBytes)
  {
    this.tag = 4;
    this.data = theBytes;
  }

  @Override
  public void encode(OutputBuffer out)
    throws WriteException
  {
    out.writeTagged(this.data, this.tag);
  }
}

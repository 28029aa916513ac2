/*
 * Block cipher over 8-byte blocks that expands the key into 52 round keys at construction, using
 * the inverse schedule for decrypt modes. It then processes each buffered block with those keys.
 */
package TorteBex;

class IdeaCipher extends BlockCipherBase
{
  private short[] roundKeys = new short[52];

  IdeaCipher(byte[] key, byte[] iv, int mode, int options)
  {
    super(iv, 8, 8, mode, options);

    if ((this.mode == ECB_DECRYPT) || (this.mode == CBC_DECRYPT))
    {
      IdeaEngine.expandInverseKey( key,  roundKeys);
    }
    else {
      IdeaEngine.expandKey(key, roundKeys);
    }

    this.primed = true;
    this.ready = true;
  }

  @Override
  protected void processData()
    throws Exception
  {
    IdeaEngine.processBlock(super.buffer, roundKeys);
  }
}

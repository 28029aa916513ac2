package TorteBex;

/**
 * AES with 16-byte blocks, using the IV and padding.
 */
class AesCipher extends CipherBase
{
  private int[] keySchedule = new int[40];
  private int[] sBox = new int[1024];

  AesCipher(byte[] key, byte[] iv, int mode, int options)
  {
    super(iv, 16, 16, mode, options);

    AesCore.expandKey(key, this.keySchedule, this.sBox);
    this.ivEnabled = true;
    this.padded = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    // Modes 3 and 4 decrypt; every other mode encrypts.
    if ((this.mode == 4) || (this.mode == 3)) {
      AesCore.decryptBlock(this.buffer, this.keySchedule, this.sBox);
    } else {
      AesCore.encryptBlock(this.buffer, this.keySchedule, this.sBox);
    }
  }
}

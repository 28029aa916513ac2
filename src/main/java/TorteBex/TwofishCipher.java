/*
 * Plugs Twofish into CipherBase. The key is expanded once into a 40-word schedule and a 1024-entry
 * table. Each processBlock runs CipherBase's buffer through decryption in either decrypt mode and
 * through encryption otherwise.
 */
package TorteBex;

/**
 * Twofish with 16-byte blocks, using the IV and padding.
 */
class TwofishCipher extends CipherBase
{
  private int[] keySchedule = new int[40];
  private int[] sBox = new int[1024];

  TwofishCipher(byte[] key, byte[] iv, int mode, int options)
  {
    super(iv, 16, 16, mode, options);

    TwofishCore.expandKey(key, this.keySchedule, this.sBox);
    this.ivEnabled = true;
    this.padded = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    if ((this.mode == ECB_DECRYPT) || (this.mode == CBC_DECRYPT)) {
      TwofishCore.decryptBlock(this.buffer, this.keySchedule, this.sBox);
    } else {
      TwofishCore.encryptBlock(this.buffer, this.keySchedule, this.sBox);
    }
  }
}

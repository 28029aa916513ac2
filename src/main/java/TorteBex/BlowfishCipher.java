/*
 * Block cipher that passes each block to BlowfishEngine. The constructor fills the subkeys and the
 * four S-boxes from the key before any block is processed.
 */
package TorteBex;

class BlowfishCipher extends BlockCipherBase {
  private int[] subkeys = new int[18];
  private int[] sBox1 = new int[256];
  private int[] sBox2 = new int[256];
  private int[] sBox3 = new int[256];
  private int[] sBox4 = new int[256];
  
  BlowfishCipher(byte[] key, byte[] iv, int mode, int options) {
    super(iv, 8, 8, mode, options);
    BlowfishEngine.initKey(key, subkeys, sBox1, sBox2, sBox3, sBox4);
    canEncrypt = true;
    canDecrypt = true;
  }
  
  @Override
  protected void process() throws Exception {
    // Only the two decrypt modes choose decryptBlock; any other mode value encrypts the block.
    if(mode == ECB_DECRYPT || mode == CBC_DECRYPT)
      BlowfishEngine.decryptBlock(block, subkeys, sBox1, sBox2, sBox3, sBox4);
    else
      BlowfishEngine.encryptBlock(block, subkeys, sBox1, sBox2, sBox3, sBox4);    
  }
}

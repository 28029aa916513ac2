/*
 * Cipher settings: keys and blocks may be 8 to 2048 bits in 8-bit steps, with defaults of a
 * 128-bit key and a 64-bit block and feedback size. It makes random keys and IVs and builds
 * Rc4Encryptor or Rc4Decryptor with its current mode and padding.
 */
package TorteBex;

public class Rc4CipherSpec extends SymmetricAlgorithmBase {
   public Rc4CipherSpec() {
      this.legalKeySizes = new KeySizes[]{new KeySizes(8, 2048, 8)};
      this.legalBlockSizes = new KeySizes[]{new KeySizes(8, 2048, 8)};
      this.blockSize = 64;
      this.feedbackSize = 64;
      this.keySize = 128;
      this.mode = CipherBase.CBC_ENCRYPT;
      this.padding = 1;
   }

   @Override
   public void generateKey() throws CryptoException {
      // With the default 128-bit key this draws 16 random bytes; the IV is sized from
      // feedbackSize, so it is 8 bytes by default.
      this.setKey(CipherFactory.randomBytes(this.keySize / 8));
   }

   @Override
   public void generateIV() throws CryptoException {
      this.setIV(CipherFactory.randomBytes(this.feedbackSize / 8));
   }

   @Override
   public BlockCipher createEncryptor(byte[] key, byte[] iv) throws CryptoException {
      return new Rc4Encryptor(key, iv, this.mode, this.padding);
   }

   @Override
   public BlockCipher createDecryptor(byte[] key, byte[] iv) throws CryptoException {
      return new Rc4Decryptor(key, iv, this.mode, this.padding);
   }
}

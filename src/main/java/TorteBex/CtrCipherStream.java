/*
 * Produces a counter-mode keystream from an AES engine and XORs it into caller buffers in place.
 * The engine gets the key and a zero IV, and the 16-byte counter starts at 1 in byte 0. Every
 * keystream block encrypts the counter and then advances it, so the counter carries across calls
 * and blocks must be fed in stream order.
 */
package TorteBex;

import java.io.IOException;

class CtrCipherStream
{
  CipherEngine cipherEngine = null;
  BlockCipher keyStream = null;
  byte[] counter = new byte[16];
  int blockSize = 16;

  public CtrCipherStream(byte[] key)
    throws CryptoException
  {
    this.cipherEngine = CipherFactory.getCipher("aes");
    CipherFactory.setMode(this.cipherEngine, 2);

    this.keyStream = this.cipherEngine.init(key, new byte[this.blockSize]);
    for (int i = 1; i < this.counter.length; i++) {
      this.counter[i] = 0;
    }

    this.counter[0] = 1;
  }

  public int getBlockSize() { return this.blockSize; }

  // Increments the counter as a little-endian number.
  private void incrementCounter()
  {
    // Little-endian carry: bytes FF 00 … become 00 01 …, and the loop stops at the first byte that
    // did not wrap to zero.
    for (int i = 0; i < this.counter.length; i++) {
      this.counter[i] = ((byte)(this.counter[i] + 1 & 0xFF));
      if (this.counter[i] != 0) {
        break;
      }
    }
  }

  public byte[] nextKeystreamBlock() throws Exception
  {
    byte[] block = new byte[this.counter.length];

    this.keyStream.processBlock(this.counter, 0, this.blockSize, block, 0);
    incrementCounter();

    return block;
  }

  public void encrypt(byte[] data) throws IOException {
    encryptRange(data, 0, data.length);
  }

  public void encryptRange(byte[] data, int offset, int length)
    throws IOException
  {
    // Only whole 16-byte blocks are accepted; for example, length 32 uses two keystream blocks and
    // length 20 is rejected.
    if (length % this.blockSize != 0) {
      throw new IOException("EncryptData: Block size mismatch.");
    }
    try
    {
      while (length > 0) {
        byte[] block = nextKeystreamBlock();
        for (int i = 0; i < block.length; i++) {
          data[offset + i] = ((byte)(data[(offset + i)] ^ block[i]));
        }
        offset += this.blockSize;
        length -= this.blockSize;
      }
    } catch (Exception e) {
      throw new IOException("EncryptData: Unable to encrypt data.");
    }
  }
}

/*
 * Holds the key, IV and size settings shared by concrete ciphers, and hands out encrypt and
 * decrypt transforms that subclasses build. setKey and setIv store a copy of the array and derive
 * keySize and blockSize in bits from its length, and key sizes are checked against legalKeySizes.
 * getEncryptor generates a missing key or IV first. getDecryptor passes the current key and IV as
 * they are, so both should be set beforehand.
 */
package TorteBex;

public abstract class CipherSpec
{
  protected int keySize;
  protected int ivLength;
  protected int blockSize;
  protected byte[] iv = null;
  protected byte[] key = null;
  protected SizeRange[] legalIvSizes;
  protected SizeRange[] legalKeySizes;
  protected int rounds;
  protected int digestSize;

  public void setKeySize(int value)
    throws CryptoException
  {
    // Throws without changing keySize when the size is in none of the legal ranges.
    if (!isValidKeySize(value))
      throw new CryptoException("Key size is not valid for this algorithm.");
    this.keySize = value;
  }

  public void setBlockSize(int value) {
    this.blockSize = value;
  }

  public void setIv(byte[] value) {
    // The block size comes from the IV length, so a 16-byte IV sets it to 128 bits.
    setBlockSize(value.length * 8);
    this.iv = value.clone();
  }

  public void setKey(byte[] value) throws CryptoException {
    // The size check runs first, so a rejected key leaves the previous key in place.
    setKeySize(value.length * 8);
    this.key = value.clone();
  }

  public void setRounds(int value) {
    this.rounds = value;
  }

  public void setDigestSize(int value) {
    this.digestSize = value;
  }

  public CipherTransform getEncryptor()
    throws CryptoException
  {
    if (this.key == null) {
      generateKey();
    }
    if (this.iv == null) {
      generateIv();
    }
    return newEncryptor(this.key, this.iv);
  }

  public CipherTransform getDecryptor()
    throws CryptoException
  {
    return newDecryptor(this.key, this.iv);
  }

  public abstract void generateKey()
    throws CryptoException;

  public abstract void generateIv()
    throws CryptoException;

  public abstract CipherTransform newEncryptor(byte[] key, byte[] iv)
    throws CryptoException;

  public abstract CipherTransform newDecryptor(byte[] key, byte[] iv)
    throws CryptoException;

  /**
   * Walks each range from its minimum, adding the skip size until it reaches the maximum. For min
   * 128, max 256 and skip 64 it accepts 128, 192 and 256. It returns false once every range has
   * been tried.
   */
  public boolean isValidKeySize(int value)
  {
    int i = 0;
    while (i < this.legalKeySizes.length) {
      SizeRange sizeRange = this.legalKeySizes[i];
      int min = sizeRange.getMinSize();
      while (true) {
        if (min == value) {
          return true;
        }
        if (min == sizeRange.getMaxSize()) {
          i++;
          break;
        }
        min += sizeRange.getSkipSize();
      }
    }

    return false;
  }
}

package TorteBex;

class ZipCryptoKeys {
  // The three keys start at the values the zip format sets (PKWARE APPNOTE 6.1.5).
  private int key0 = 0x12345678;
  private int key1 = 0x23456789;
  private int key2 = 0x34567890;

  // Derives the next key stream byte from the current state
  public byte nextByte() {
    // Only the low 16 bits of key2 are used, and bit 1 is forced on.
    int a = this.key2 & 0xFFFF | 0x2;
    // Only bits 8 to 15 of the product survive the byte cast, so int overflow does not change the
    // result.
    return (byte)(a * (a ^ 0x1) >> 8);
  }

  // Feeds a byte into the three state words
  public void update(byte b) {
    // The order matters: key1 takes the new key0, and key2 takes the new key1.
    this.key0 = Crc32Table.update(this.key0, b);
    this.key1 += (this.key0 & 0xFF);
    // The multiply wraps at 32 bits, as int arithmetic does, and the key schedule relies on that.
    this.key1 = this.key1 * 134775813 + 1;
    this.key2 = Crc32Table.update(this.key2, (byte)(this.key1 >> 24));
  }
}

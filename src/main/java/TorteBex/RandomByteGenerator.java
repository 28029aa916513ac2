package TorteBex;

class RandomByteGenerator {
  // The three keys start at the values the zip format sets (PKWARE APPNOTE 6.1.5).
  private int mix = 0x12345678;
  private int seed = 0x23456789;
  private int state = 0x34567890;

  // Derives the next key stream byte from the current state
  public byte nextByte() {
    int a = this.state & 0xFFFF | 0x2;
    // Only bits 8 to 15 of the product survive the byte cast, so int overflow does not change the
    // result.
    return (byte)(a * (a ^ 0x1) >> 8);
  }

  // Feeds a byte into the three state words
  public void update(byte b) {
    this.mix = Crc32Table.update(this.mix, b);
    this.seed += (this.mix & 0xFF);
    this.seed = this.seed * 134775813 + 1;
    this.state = Crc32Table.update(this.state, (byte)(this.seed >> 24));
  }
}

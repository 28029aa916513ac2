package TorteBex;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Values derived from a 64-bit timestamp: a seed, flags, mode, level and a 5-byte salt. Strings
 * are encoded using the charset chosen from the seed.
 */
public class ArchiveHeader
{
  private long timestamp;
  private int seed;
  private byte flags;
  private byte mode;
  private byte level;
  private byte[] salt = new byte[5];
  private Charset charset;
  private static final int FLAG_0 = 1;
  private static final int FLAG_1 = 2;
  private static final int FLAG_2 = 4;
  private static final int FLAG_3 = 8;
  private static final int FLAG_4 = 16;
  private static final int FLAG_5 = 32;
  private static final long MASK_20_BITS = 0xFFFFF;
  private static final int BYTE_MASK = 255;
  private static final int LOW_BYTE_MASK = 255;
  private static final int NIBBLE_MASK = 15;
  private String charsetName;

  public ArchiveHeader(String charset, long iTimestamp)
  {
    this.charsetName = charset;

    this.timestamp = iTimestamp;

    // Rearranges bytes into flatJava. Byte 4 moves to byte 0, byte 3 to byte 1, byte 2 stays, byte
    // 1 moves to byte 3 and byte 0 to byte 4. Higher bytes are dropped.
    long flatJava = 0xFFL & iTimestamp >>> 32 |
      iTimestamp >>> 16 & 0xFF00L |
      iTimestamp & 0xFF0000L |
      (iTimestamp << 16 & 0xFF000000L) |
      (iTimestamp << 32 & 0xFF00000000L);

    // The seed is the low 20 bits. It also selects the code page below.
    this.seed = (int)(flatJava & 0xFFFFF);

    // Flags use bits 20 to 27, which overlap mode (bits 28 to 31) and salt[2] and salt[3].
    this.flags = (byte)(int)(flatJava >>> 20 & 0xFF);

    this.mode = (byte)(int)(flatJava >>> 28 & 0xF);

    this.level = (byte)(int)(flatJava >>> 32 & 0xFF);

    this.salt[0] = (byte)(int)(flatJava & 0xFF);
    this.salt[1] = (byte)(int)(flatJava >>> 8 & 0xFF);
    this.salt[2] = (byte)(int)(flatJava >>> 16 & 0xFF);
    this.salt[3] = (byte)(int)(flatJava >>> 24 & 0xFF);
    this.salt[4] = (byte)(int)(flatJava >>> 32 & 0xFF);

    // Depends on seed, so it must run after seed is set.
    this.charset = CharsetUtil.forLcid(getSeed());
  }

  public String getCharsetName() {
    return this.charsetName;
  }

  public byte[] encodeString(String toReturn)
    throws CodecException
  {
    try
    {
      return TextEncoder.encode(toReturn, this.charset);
    } catch (IOException e) {
      throw new CodecException(0, AsnException.describe(e));
    }
  }

  public String decodeBytes(byte[] input, int symbolStart, int symbolEnd)
    throws CodecException
  {
    try
    {
      return TextDecoder.decode(input, symbolStart, symbolEnd, this.charset);
    } catch (IOException ex) {
      throw new CodecException(0, AsnException.describe(ex));
    }
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  /**
   * Returns the internal array, so changes by the caller alter this header.
   */
  public byte[] getSalt() {
    return this.salt;
  }

  public int getSeed()
  {
    return this.seed;
  }

  public byte getFlags()
  {
    return this.flags;
  }

  public byte getMode()
  {
    return this.mode;
  }

  public byte getLevel()
  {
    return this.level;
  }

  public boolean isFlag0Set()
  {
    return (this.flags & 0x1) != 0;
  }

  public boolean isFlag1Set() {
    return (this.flags & 0x2) != 0;
  }

  public boolean isFlag2Set() {
    return (this.flags & 0x4) != 0;
  }

  public boolean isFlag3Set() {
    return (this.flags & 0x8) != 0;
  }

  public boolean isFlag4Set() {
    return (this.flags & 0x10) != 0;
  }

  public boolean isFlag5Set() {
    return (this.flags & 0x20) != 0;
  }
}

package TorteBex;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A SQL Server collation as TDS sends it, five bytes: the LCID, flags, version and sort id. Strings
 * are encoded using the charset chosen from the LCID.
 */
public class SqlCollation
{
  /**
   * Holds the value as given, before the byte swap.
   */
  private long value;
  private int lcid;
  private byte flags;
  private byte version;
  private byte sortId;
  private byte[] bytes = new byte[5];
  private Charset charset;
  private static final int IGNORE_CASE = 1;
  private static final int IGNORE_ACCENT = 2;
  private static final int IGNORE_KANA = 4;
  private static final int IGNORE_WIDTH = 8;
  private static final int BINARY = 16;
  private static final int BINARY2 = 32;
  private static final long MASK_20_BITS = 0xFFFFF;
  private static final int BYTE_MASK = 255;
  private static final int LOW_BYTE_MASK = 255;
  private static final int NIBBLE_MASK = 15;
  private String charsetName;

  public SqlCollation(String charset, long value)
  {
    this.charsetName = charset;

    this.value = value;

    // Rearranges bytes into swapped. Byte 4 moves to byte 0, byte 3 to byte 1, byte 2 stays, byte
    // 1 moves to byte 3 and byte 0 to byte 4. Higher bytes are dropped.
    long swapped = 0xFFL & value >>> 32 |
      value >>> 16 & 0xFF00L |
      value & 0xFF0000L |
      (value << 16 & 0xFF000000L) |
      (value << 32 & 0xFF00000000L);

    // The LCID is the low 20 bits. It also selects the code page below.
    this.lcid = (int)(swapped & MASK_20_BITS);

    // Flags use bits 20 to 27, which overlap version (bits 28 to 31) and bytes[2] and bytes[3].
    this.flags = (byte)(swapped >>> 20 & BYTE_MASK);

    // Version is the top four bits of the 32-bit word, the same bits as the high nibble of
    // bytes[3].
    this.version = (byte)(swapped >>> 28 & NIBBLE_MASK);

    this.sortId = (byte)(swapped >>> 32 & BYTE_MASK);

    this.bytes[0] = (byte)(swapped & BYTE_MASK);
    this.bytes[1] = (byte)(swapped >>> 8 & BYTE_MASK);
    this.bytes[2] = (byte)(swapped >>> 16 & BYTE_MASK);
    this.bytes[3] = (byte)(swapped >>> 24 & BYTE_MASK);
    // bytes[4] always holds the same byte as sortId.
    this.bytes[4] = (byte)(swapped >>> 32 & BYTE_MASK);

    // Depends on lcid, so it must run after lcid is set.
    this.charset = CharsetUtil.forLcid(getLcid());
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
      // IOException is wrapped with code 0, so callers only need to handle CodecException.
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

  public long getValue()
  {
    return this.value;
  }

  /**
   * Returns the internal array, so changes by the caller alter this header.
   */
  public byte[] getBytes() {
    return this.bytes;
  }

  public int getLcid()
  {
    return this.lcid;
  }

  public byte getFlags()
  {
    return this.flags;
  }

  public byte getVersion()
  {
    return this.version;
  }

  public byte getSortId()
  {
    return this.sortId;
  }

  public boolean isIgnoreCase()
  {
    return (this.flags & IGNORE_CASE) != 0;
  }

  public boolean isIgnoreAccent() {
    return (this.flags & IGNORE_ACCENT) != 0;
  }

  public boolean isIgnoreKana() {
    return (this.flags & IGNORE_KANA) != 0;
  }

  public boolean isIgnoreWidth() {
    return (this.flags & IGNORE_WIDTH) != 0;
  }

  public boolean isBinary() {
    return (this.flags & BINARY) != 0;
  }

  public boolean isBinary2() {
    return (this.flags & BINARY2) != 0;
  }
}

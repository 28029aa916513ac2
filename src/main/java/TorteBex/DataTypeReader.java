/*
 * Decodes typed values from a DataStore stream: most static methods read one value format and
 * return it boxed as an Object, or null where a length prefix marks a null value. Fixed-size
 * readers consume a set number of bytes. The N-suffixed readers first read a one-byte length that
 * picks the width, while the binary and character readers use two- or four-byte lengths with 65535
 * or -1 as the null marker. Raw date, time and GUID bytes go to ValueDecoder, and collated
 * character bytes go to SqlCollation.decodeBytes. Most readers catch any exception and rethrow it
 * as a ReadException with code 20. The readXxxAt helpers instead read at an absolute offset and
 * leave the stream position unchanged.
 */
package TorteBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class DataTypeReader
{
  public static byte[] readBytesAt(DataStore store, int offset, int len)
    throws IOException
  {
    // For len of 0 or below, nothing is read or moved and null is returned, not an empty array.
    byte[] result = null;
    if (len > 0)
    {
      // The mark is taken before the seek so that the reset in the finally block returns the store
      // to the caller's position, even when seek or readBytes throws.
      store.mark();
      try
      {
        store.seek(offset);
        result = store.readBytes(len);
      }
      finally
      {
        store.reset();
      }
    }
    return result;
  }

  public static String readUnicodeStringAt(DataStore store, int dataOffset, int len)
    throws IOException
  {
    String result = null;
    if (len > 0)
    {
      store.mark();
      try
      {
        store.seek(dataOffset);
        // len counts two-byte characters, so a len of 5 reads 10 bytes.
        result = store.readString(len * 2);
      }
      finally
      {
        store.reset();
      }
    }
    return result;
  }

  public static String readHexStringAt(DataStore store, int dataOffset, int len)
    throws IOException
  {
    String result = null;
    if (len > 0)
    {
      store.mark();
      try
      {
        store.seek(dataOffset);
        // Like readUnicodeStringAt, len is doubled: a len of 4 reads 8 bytes, which HexUtil.toHex
        // then turns into text.
        result = HexUtil.toHex(store.readBytes(len * 2));
      }
      finally
      {
        store.reset();
      }
    }
    return result;
  }

  public static Object readNullValue(DataStore store)
    throws ReadException
  {
    try
    {
      // The code-1 ReadException thrown here is caught by the handler below and rethrown as code
      // 20, with AsnException.describe giving the message; each unsupported-type reader with this
      // shape ends the same way.
      throw new ReadException(1, Messages.unsupportedType("NULLTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  /**
   * Reads one byte; TINYINT is unsigned, 0 to 255.
   */
  public static Object readTinyIntValue(DataStore store)
    throws ReadException
  {
    try
    {
      return store.readUnsignedByte();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readBitValue(DataStore store)
    throws ReadException
  {
    try
    {
      // Only the lowest bit counts, so a byte of 0x02 gives false and 0x03 gives true.
      return (store.readUnsignedByte() & 0x1) > 0;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readSmallIntValue(DataStore store)
    throws ReadException
  {
    try
    {
      // The two bytes are read unsigned, then the cast to short makes them signed, so 0xFFFF
      // becomes -1 and the range is -32768 to 32767.
      return (short)store.readUnsignedShort();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readIntValue(DataStore store)
    throws ReadException
  {
    try
    {
      return store.readInt();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readSmallDateTimeValue(DataStore store)
    throws ReadException
  {
    try
    {
      // Exactly 4 raw bytes are consumed and handed to ValueDecoder, with no length prefix;
      // readDateTimeValue does the same with 8.
      return ValueDecoder.decodeSmallDateTime(store.readBytes(4));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readRealValue(DataStore store)
    throws ReadException
  {
    try
    {
      return store.readFloat();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readMoneyType(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(20, Messages.unsupportedType("MONEYTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDateTimeValue(DataStore store)
    throws ReadException
  {
    try
    {
      return ValueDecoder.decodeDateTime(store.readBytes(8));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readFloatValue(DataStore store)
    throws ReadException
  {
    try
    {
      return store.readDouble();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readMoney4Type(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(20, Messages.unsupportedType("MONEY4"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readMoneyValue(DataStore store)
    throws ReadException
  {
    try
    {
      // The raw 8-byte long is returned as is; this code applies no scaling to it.
      return store.readLong();
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readGuidValue(DataStore store)
    throws ReadException
  {
    try
    {
      // A one-byte length comes first: 0 means null with nothing more read, 16 means a GUID
      // follows, and any other value fails.
      int len0 = store.readUnsignedByte();
      if (len0 == 0) {
        return null;
      }
      if (len0 != 16) {
        throw new ReadException(20, Messages.invalidLength(len0, "GUIDTYPE"));
      }
      return ValueDecoder.decodeGuid(store.readBytes(len0));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  /**
   * Reads a length-prefixed integer of 1, 2, 4 or 8 bytes, or null for 0. The 1-byte form is
   * unsigned (0 to 255) like readTinyIntValue, the 2-byte form signed like readSmallIntValue.
   */
  public static Object readVariantValue(DataStore store)
    throws ReadException
  {
    try
    {
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 1) {
        result = store.readUnsignedByte();
      } else if (varLength == 2) {
        result = (short)store.readUnsignedShort();
      } else if (varLength == 4) {
        result = store.readInt();
      } else if (varLength == 8) {
        result = store.readLong();
      } else {
        // Any other width, such as 3, gives an "INT(3)" message; the catch below rethrows it with
        // code 20.
        throw new ReadException(1, Messages.unsupportedType(new StringBuilder().append("INT(").append(varLength).append(")").toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDecimalType(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(20, Messages.unsupportedType("DECIMALTYPE and NUMERICTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readBitNValue(DataStore store)
    throws ReadException
  {
    try
    {
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 1) {
        result = (store.readUnsignedByte() & 0x1) > 0;
      } else {
        throw new ReadException(1, Messages.unsupportedType(new StringBuilder().append("BIT(").append(varLength).append(")").toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDecimalNValue(DataStore store, short precision, short scale)
    throws ReadException
  {
    try
    {
      // The length byte counts the sign byte too: 5 is one sign byte plus a 4-byte int, 9 is one
      // sign byte plus an 8-byte long.
      int varLength = store.readUnsignedByte();

      Object result = null;
      if (varLength == 0)
      {
        result = null;
      }
      else
      {
        long val;
        int sen;
        if (varLength == 5)
        {
          sen = store.readUnsignedByte();
          val = store.readInt();
        }
        else if (varLength == 9)
        {
          sen = store.readUnsignedByte();
          val = store.readLong();
        }
        else
        {
          throw new ReadException(1, 
            Messages.unsupportedType(new StringBuilder().append("DECIMALN(").append(precision).append(", ").append(scale).append(")").append("VARLEN: ").append(varLength).toString()));
        }

        // The integer is turned into a double by way of its decimal text, then scaled down by 10
        // to the power of scale: a val of 12345 with scale 2 gives 123.45. precision appears only
        // in the error text.
        double realVal = Double.parseDouble(new StringBuilder().append(val).append("").toString()) / Math.pow(10.0D, scale);
        // a sign byte of 0 marks a negative value
        if (sen == 0) {
          realVal = -realVal;
        }
        result = realVal;
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readFloatNValue(DataStore store)
    throws ReadException
  {
    try
    {
      // A length byte of 4 reads a float and 8 reads a double, so the boxed result can be either
      // Float or Double.
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 4) {
        result = store.readFloat();
      } else if (varLength == 8) {
        result = store.readDouble();
      } else {
        throw new ReadException(1, 
          Messages.unsupportedType(new StringBuilder().append("FLTN() VARLEN: ").append(varLength).toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readMoneyNValue(DataStore store)
    throws ReadException
  {
    // Unlike the other unsupported readers there is no try block here, so this throws code 20
    // directly and reads nothing.
    throw new ReadException(20, Messages.unsupportedType("MONEYN"));
  }

  public static Object readDateTimeNValue(DataStore store)
    throws ReadException
  {
    try
    {
      // The length byte picks the layout: 4 bytes go to decodeSmallDateTime and 8 bytes to
      // decodeDateTime, the same decoders the fixed-size readers use.
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 4) {
        result = ValueDecoder.decodeSmallDateTime(store.readBytes(4));
      } else if (varLength == 8) {
        result = ValueDecoder.decodeDateTime(store.readBytes(8));
      } else {
        throw new ReadException(1, Messages.unsupportedType(new StringBuilder().append("DATETIMN(").append(varLength).append(")").toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDateNValue(DataStore store)
    throws ReadException
  {
    try
    {
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 3) {
        result = ValueDecoder.decodeDate(store.readBytes(3));
      } else {
        throw new ReadException(1, 
          Messages.unsupportedType(new StringBuilder().append("DATENTYPE() VARLEN: ").append(varLength).toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readTimeNValue(DataStore store, short scale)
    throws ReadException
  {
    try
    {
      // Widths 3, 4 and 5 are each passed whole to decodeTime with the column's scale; any other
      // nonzero width fails.
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 3) {
        result = ValueDecoder.decodeTime(store.readBytes(3), scale);
      } else if (varLength == 4) {
        result = ValueDecoder.decodeTime(store.readBytes(4), scale);
      } else if (varLength == 5) {
        result = ValueDecoder.decodeTime(store.readBytes(5), scale);
      } else {
        throw new ReadException(1, 
          Messages.unsupportedType(new StringBuilder().append("TIMENTYPE(").append(scale).append(") VARLEN: ").append(varLength).toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDateTime2NValue(DataStore store, short scale)
    throws ReadException
  {
    try
    {
      // Widths 6, 7 and 8 are accepted and passed with scale to decodeDateTime2.
      int varLength = store.readUnsignedByte();
      Object result;
      if (varLength == 0) {
        result = null;
      } else if (varLength == 6) {
        result = ValueDecoder.decodeDateTime2(store.readBytes(6), scale);
      } else if (varLength == 7) {
        result = ValueDecoder.decodeDateTime2(store.readBytes(7), scale);
      } else if (varLength == 8) {
        result = ValueDecoder.decodeDateTime2(store.readBytes(8), scale);
      } else {
        throw new ReadException(1, 
          Messages.unsupportedType(new StringBuilder().append("TIMENTYPE(").append(scale).append(") VARLEN: ").append(varLength).toString()));
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDateTimeOffsetValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("DATETIMEOFFSETN"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readCharValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("CHAR"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readVarCharValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("VARCHAR"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readBinaryValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("BINARY"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readVarBinaryValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("VARBINARY"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readBigVarBinaryValue(DataStore store, long tdsVersion, int length)
    throws ReadException
  {
    try
    {
      Object result = null;
      // The long form applies only when tdsVersion is at least the given value and the declared
      // length is 65535; otherwise a plain two-byte length is read.
      if ((tdsVersion >= 33556850L) && (length == 65535))
      {
        // an 8-byte length of all 0xFF bytes marks a null value
        byte[] lenData = store.readBytes(8);
        if ((lenData[0] == -1) && (lenData[1] == -1) && (lenData[2] == -1) && (lenData[3] == -1) && (lenData[4] == -1) && (lenData[5] == -1) && 
          (lenData[6] == -1) && (lenData[7] == -1))
        {
          result = null;
        }
        else
        {
          // The value comes in chunks, each with a 4-byte length, up to a chunk of length 0.
          ByteArrayOutputStream chunks = new ByteArrayOutputStream();
          // The length parameter is reused to hold each chunk's length; the loop ends on a length
          // of 0 or below. For example, chunk lengths 3, 2 and 0 yield a 5-byte array.
          while ((length = store.readInt()) > 0) {
            chunks.write(readBytesInChunks(store, length));
          }
          result = chunks.toByteArray();
        }
      }
      else
      {
        // In the short form, a length of 65535 marks null, so 65534 bytes is the most this path
        // returns.
        length = store.readUnsignedShort();
        if (length == 65535) {
          result = null;
        } else {
          result = store.readBytes(length);
        }
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDecodedBytesValue(DataStore store, SqlCollation collation)
    throws ReadException
  {
    try
    {
      byte[] result = null;
      // A two-byte length precedes the bytes, with 65535 meaning null. Otherwise, the return type
      // is whatever collation.decodeBytes produces, not the raw array.
      int varLength = store.readUnsignedShort();
      if (varLength == 65535)
      {
        result = null;
      }
      else
      {
        result = store.readBytes(varLength);
        // The whole array is decoded, from offset 0 to its full length.
        return collation.decodeBytes(result, 0, result.length);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readVarBinaryRawValue(DataStore store)
    throws ReadException
  {
    try
    {
      // Same framing as readDecodedBytesValue, but the bytes come back undecoded.
      int varLength = store.readUnsignedShort();
      Object result;
      if (varLength == 65535) {
        result = null;
      } else {
        result = store.readBytes(varLength);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readDecodedVarBytesValue(DataStore store, SqlCollation collation)
    throws ReadException
  {
    try
    {
      byte[] result = null;
      int varLength = store.readUnsignedShort();
      if (varLength == 65535)
      {
        result = null;
      }
      else
      {
        result = store.readBytes(varLength);
        return collation.decodeBytes(result, 0, result.length);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readNVarCharValue(DataStore store)
    throws ReadException
  {
    try
    {
      int varLength = store.readUnsignedShort();
      String result = null;
      if (varLength == 65535) {
        result = null;
      } else {
        // varLength goes to readString as is, while readShortUnicodeString and
        // readLongUnicodeString double their counts before the call.
        return store.readString(varLength);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readNTextValue(DataStore store)
    throws ReadException
  {
    try
    {
      byte[] result = null;
      int varLength = store.readUnsignedShort();
      if (varLength == 65535) {
        result = null;
      } else {
        // The result is the string from readString; the byte[] variable is returned only in the
        // null case.
        return store.readString(varLength);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readXmlValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("XMLTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readUdtValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("UDTTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readLongVarBinaryValue(DataStore store, SqlCollation collation)
    throws ReadException
  {
    try
    {
      byte[] result = null;
      // A four-byte signed length is read, and the mask leaves it unchanged, so the test below is
      // simply varLength == -1.
      int varLength = store.readInt();
      // The bytes are read in chunks of at most 8192 before the null check, and they are decoded
      // with the collation when the length is not -1.
      result = readBytesInChunks(store, varLength);
      if ((varLength & 0xFFFFFFFF) == -1)
      {
        result = null;
      }
      else
      {
        return collation.decodeBytes(result, 0, result.length);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readImageValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("IMAGETYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readLongVarCharValue(DataStore store)
    throws ReadException
  {
    try
    {
      // A four-byte length of -1 marks null; otherwise varLength goes straight to readString.
      String result = null;int varLength = store.readInt();
      if ((varLength & 0xFFFFFFFF) == -1)
      {
        result = null;
      }
      else
      {
        return store.readString(varLength);
      }
      return result;
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static Object readSsVariantValue(DataStore store)
    throws ReadException
  {
    try
    {
      throw new ReadException(1, Messages.unsupportedType("SSVARIANTTYPE"));
    }
    catch (Exception ex)
    {
      throw new ReadException(20, AsnException.describe(ex));
    }
  }

  public static String readShortUnicodeString(DataStore store)
    throws IOException
  {
    // One unsigned byte gives the count of two-byte characters, 0 to 255, and the cast to short
    // keeps it positive.
    short strlen = (short)store.readUnsignedByte();
    if (strlen > 0) {
      return store.readString(strlen * 2);
    }
    // A zero count gives an empty string rather than null, unlike the length-prefixed value
    // readers above.
    return "";
  }

  public static byte[] readShortBytes(DataStore store)
    throws IOException
  {
    // One unsigned byte gives the byte count, so at most 255 bytes are read; 0 gives an empty
    // array.
    short strlen = (short)store.readUnsignedByte();
    if (strlen > 0) {
      return store.readBytes(strlen);
    }
    return new byte[0];
  }

  public static String readLongUnicodeString(DataStore store)
    throws IOException
  {
    // Two unsigned bytes give the count of two-byte characters, up to 65535, so at most 131070
    // bytes are read.
    int strlen = store.readUnsignedShort();
    if (strlen > 0) {
      return store.readString(strlen * 2);
    }
    return "";
  }

  public static byte[] readLongBytes(DataStore store)
    throws IOException
  {
    // Two unsigned bytes give the byte count; unlike readVarBinaryRawValue, 65535 has no null
    // meaning here and reads that many bytes.
    int strlen = store.readUnsignedShort();
    if (strlen > 0) {
      return store.readBytes(strlen);
    }
    return new byte[0];
  }

  private static byte[] readBytesInChunks(DataStore store, int len)
    throws IOException
  {
    int chunkSize = 8192;
    // Lengths up to 8192, including 0 or below, go to a single readBytes call.
    if (len <= chunkSize) {
      return store.readBytes(len);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    int remaining = len;
    while (remaining > 0)
    {
      // Each read asks for at most 8192 bytes: a len of 20000 is read as 8192, 8192 and 3616.
      byte[] chunk = store.readBytes(Math.min(remaining, chunkSize));
      out.write(chunk, 0, chunk.length);
      // remaining goes down by the bytes actually returned, so a short chunk is followed by
      // another read for the rest.
      remaining -= chunk.length;
    }
    return out.toByteArray();
  }
}

package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Column values in the TDS 7.2 forms of the published MS-TDS protocol (little-endian). */
class DataTypeReaderTest {
	/**
	 * Passed as the version. With this value varbinary(max) is read in PLP form, while 0x01000071L
	 * reads a 2-byte length prefix.
	 */
	private static final long TDS_7_2 = 0x02000972L;

	/**
	 * Long writes 8 bytes, Integer 4, Short 2, Byte 1, all little-endian, and byte[] is copied as
	 * is. A bare int literal is an Integer, so it needs a (byte) or (short) cast for a narrower
	 * field. Any other type fails the final Byte cast.
	 */
	private static DataStore store(Object... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object item : items) {
			if (item instanceof byte[]) {
				out.write((byte[]) item, 0, ((byte[]) item).length);
			} else if (item instanceof Long) {
				out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((Long) item).array(), 0, 8);
			} else if (item instanceof Short) {
				out.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((Short) item).array(), 0, 2);
			} else if (item instanceof Integer) {
				out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((Integer) item).array(), 0, 4);
			} else {
				out.write((Byte) item);
			}
		}
		return new DataStore(out.toByteArray());
	}

	/**
	 * Keeps the low 8 bits of each value, so 0xFF can be written without casts.
	 */
	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	@Test
	void numbersAndNullMarkers() throws Exception {
		// Written as the signed byte -56 and read back as 200, so TINYINT is unsigned.
		assertEquals(200, DataTypeReader.readTinyIntValue(store((byte) 200)));
		assertEquals(-5, DataTypeReader.readVariantValue(store((byte) 4, -5)));
		assertEquals(255, DataTypeReader.readVariantValue(store((byte) 1, (byte) 255)));
		assertEquals((short) -2, DataTypeReader.readVariantValue(store((byte) 2, bytes(0xFE, 0xFF)))); // SMALLINT is signed
		assertNull(DataTypeReader.readVariantValue(store((byte) 0)));
		// A value byte of 3, not just 1, reads as true.
		assertEquals(true, DataTypeReader.readBitNValue(store((byte) 1, (byte) 3)));
		// DECIMALN: sign byte (1 positive, 0 negative) and a 4- or 8-byte magnitude.
		assertEquals(123.45, (Double) DataTypeReader.readDecimalNValue(store((byte) 5, (byte) 1, 12345), (short) 5, (short) 2), 1e-9);
		// Length 9 is the sign plus an 8-byte magnitude. 15 at scale 1 is 1.5, and sign 0 makes it
		// negative.
		assertEquals(-1.5, (Double) DataTypeReader.readDecimalNValue(store((byte) 9, (byte) 0, 15L), (short) 19, (short) 1), 1e-9);
		assertEquals(2.5, DataTypeReader.readFloatNValue(store((byte) 8, Double.doubleToLongBits(2.5))));
		// A zero length is rejected with code 20, not read as null.
		ReadException money = assertThrows(ReadException.class, () -> DataTypeReader.readMoneyNValue(store((byte) 0)));
		assertEquals(20, money.getCode());
		ReadException bad = assertThrows(ReadException.class, () -> DataTypeReader.readGuidValue(store((byte) 3, (byte) 1, (byte) 2, (byte) 3)));
		assertEquals(20, bad.getCode());
		assertEquals("Invalid length 3 for data type GUIDTYPE", bad.getMessage());
		assertEquals("Unsupported data type: CHAR", assertThrows(ReadException.class, () -> DataTypeReader.readCharValue(store())).getMessage());
		// A GUID's first three groups are little-endian.
		assertEquals(UUID.fromString("6f9619ff-8b86-d011-b42d-00c04fc964ff"), DataTypeReader.readGuidValue(
				store((byte) 16, bytes(0xFF, 0x19, 0x96, 0x6F, 0x86, 0x8B, 0x11, 0xD0, 0xB4, 0x2D, 0x00, 0xC0, 0x4F, 0xC9, 0x64, 0xFF))));
		// Only 1 of the 4 bytes is present.
		assertThrows(ReadException.class, () -> DataTypeReader.readIntValue(store((byte) 1)));
	}

	@Test
	void datesAndTimes() throws Exception {
		// datetime: days since 1900-01-01 and 1/300 s ticks; 2000-01-01 is day 36524.
		assertEquals(Timestamp.valueOf("2000-01-01 00:00:01.003"), DataTypeReader.readDateTimeValue(store(36524, 301)));
		// SMALLDATETIME holds 2-byte days and minutes: day 1 plus 90 min is 1900-01-02 01:30.
		assertEquals(Timestamp.valueOf("1900-01-02 01:30:00"), DataTypeReader.readSmallDateTimeValue(store((short) 1, (short) 90)));
		// Length 4 selects the SMALLDATETIME form.
		assertEquals(Timestamp.valueOf("1900-01-02 01:30:00"), DataTypeReader.readDateTimeNValue(store((byte) 4, (short) 1, (short) 90)));
		// date: 3 bytes of days since 0001-01-01; 2000-01-01 is day 730119.
		assertEquals(java.sql.Date.valueOf("2000-01-01"), DataTypeReader.readDateNValue(store((byte) 3, bytes(0x07, 0x24, 0x0B))));
		// time(7): 100 ns units in 5 bytes.
		long units = 37230L * 10_000_000L + 1_234_567L;
		// 37230 s is 10:20:30. Times 10^7 plus 1234567 is about 3.7e11, which fits in 40 bits, so
		// only the low 5 bytes are passed.
		byte[] t5 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(units).array();
		assertEquals(LocalTime.parse("10:20:30.1234567"), DataTypeReader.readTimeNValue(store((byte) 5, bytes(t5[0], t5[1], t5[2], t5[3], t5[4])), (short) 7));
		// datetime2(3): 4 time bytes (ms) then the date.
		assertEquals(Timestamp.valueOf("2000-01-01 00:00:01.5"),
				DataTypeReader.readDateTime2NValue(store((byte) 7, 1500, bytes(0x07, 0x24, 0x0B)), (short) 3));
		assertNull(DataTypeReader.readDateTime2NValue(store((byte) 0), (short) 3));
	}

	@Test
	void stringsByCollationBinaryAndLongValues() throws Exception {
		// Collation 19 04 D0 00 34: LCID 0x419 (Russian, code page 1251), flags 0x0D, sort id 52.
		SqlCollation russian = new SqlCollation("cp1251", 0x1904D00034L);
		assertEquals(0x419, russian.getLcid());
		assertEquals(0x0D, russian.getFlags());
		assertEquals(52, russian.getSortId());
		// Flags 0x0D give ignore-case without ignore-accent.
		assertTrue(russian.isIgnoreCase() && !russian.isIgnoreAccent());
		// One byte per character in windows-1251, so the length prefix is 6.
		byte[] text = "\u041f\u0440\u0438\u0432\u0435\u0442".getBytes(Charset.forName("windows-1251"));
		assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", DataTypeReader.readDecodedBytesValue(store((short) text.length, text), russian));
		assertArrayEquals(text, russian.encodeString("\u041f\u0440\u0438\u0432\u0435\u0442"));
		// Same flags and sort id, LCID 0x409.
		SqlCollation latin = new SqlCollation("cp1252", 0x0904D00034L);
		// cp1252 has no Cyrillic, so encoding throws instead of substituting.
		assertThrows(CodecException.class, () -> latin.encodeString("\u041f"));
		// A length of -1 marks null.
		assertNull(DataTypeReader.readDecodedVarBytesValue(store((short) -1), latin));

		// The NVARCHAR length counts bytes: 4 bytes of UTF-16LE are 2 chars.
		assertEquals("hi", DataTypeReader.readNVarCharValue(store((short) 4, "hi".getBytes("UTF-16LE"))));
		assertNull(DataTypeReader.readVarBinaryRawValue(store((short) -1)));
		// The long form has a 4-byte length, and -1 is null.
		assertNull(DataTypeReader.readLongVarBinaryValue(store(-1), latin));
		// varbinary(max) as PLP: total length, chunks, a zero-length terminator; then the next column.
		DataStore plp = store(5L, 3, bytes(1, 2, 3), 2, bytes(4, 5), 0, (byte) 9);
		// Total 5 = 3 + 2. The reader must also consume the zero-length terminator, or the next
		// read does not land on 9.
		assertArrayEquals(bytes(1, 2, 3, 4, 5), (byte[]) DataTypeReader.readBigVarBinaryValue(plp, TDS_7_2, 65535));
		assertEquals(9, DataTypeReader.readTinyIntValue(plp));
		// A PLP total of all ones is null.
		assertNull(DataTypeReader.readBigVarBinaryValue(store(-1L), TDS_7_2, 65535));
		// With this older version the same column takes a 2-byte length instead of PLP.
		assertArrayEquals(bytes(7), (byte[]) DataTypeReader.readBigVarBinaryValue(store((short) 1, (byte) 7), 0x01000071L, 65535));
		// Peeks restore the position.
		DataStore peek = store(bytes('a', 0, 'b', 0, 0xAB, 0xCD), (byte) 42);
		assertEquals("ab", DataTypeReader.readUnicodeStringAt(peek, 0, 2));
		assertEquals("ABCD", DataTypeReader.readHexStringAt(peek, 4, 1));
		// The position is still 0 after both peeks, so the next read gets 'a' = 97.
		assertEquals(97, DataTypeReader.readTinyIntValue(peek));
	}
}

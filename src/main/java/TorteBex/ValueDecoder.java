package TorteBex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.UUID;

/**
 * Decodes the fixed byte forms of TDS date, time and GUID values (all little-endian).
 */
class ValueDecoder {
	private static final LocalDate BASE_1900 = LocalDate.of(1900, 1, 1);
	private static final LocalDate BASE_0001 = LocalDate.of(1, 1, 1);

	/** smalldatetime: u16 days since 1900-01-01, u16 minutes since midnight. */
	static Object decodeSmallDateTime(byte[] b) {
		// Both halves are unsigned, so days reach 65535, which falls in 2079.
		int days = (int) unsigned(b, 0, 2);
		int minutes = (int) unsigned(b, 2, 2);
		return Timestamp.valueOf(BASE_1900.plusDays(days).atStartOfDay().plusMinutes(minutes));
	}

	/** datetime: i32 days since 1900-01-01, u32 ticks of 1/300 second since midnight. */
	static Object decodeDateTime(byte[] b) {
		// A ByteBuffer is big-endian by default, so the order must be set before reading.
		ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// Days are signed, so dates before 1900 have negative counts.
		int days = buf.getInt();
		long ticks = buf.getInt() & 0xFFFFFFFFL;
		// 1/300 second ticks are rounded to whole milliseconds (.000, .003, .007).
		long millis = (ticks * 10 + 1) / 3;
		return Timestamp.valueOf(BASE_1900.plusDays(days).atStartOfDay().plusNanos(millis * 1_000_000L));
	}

	/** uniqueidentifier: the first three groups little-endian, the last eight bytes as sent. */
	static Object decodeGuid(byte[] b) {
		// Each of the first three groups is read byte-reversed, so bytes 33 22 11 00 give 00112233
		// as the first group.
		long high = unsigned(b, 0, 4) << 32 | unsigned(b, 4, 2) << 16 | unsigned(b, 6, 2);
		// The last eight bytes are read in the wrapped buffer's default big-endian order, so they
		// stay in the order sent.
		long low = ByteBuffer.wrap(b, 8, 8).getLong();
		return new UUID(high, low);
	}

	/** date: u24 days since 0001-01-01. */
	static Object decodeDate(byte[] b) {
		// Three unsigned bytes hold at most 16777215 days.
		return java.sql.Date.valueOf(BASE_0001.plusDays(unsigned(b, 0, 3)));
	}

	/** time(scale): units of 10^-scale second since midnight, in 3 to 5 bytes. */
	static Object decodeTime(byte[] b, short scale) {
		// Scale 7 counts 100 ns units, so 1 unit becomes 100 nanoseconds.
		return LocalTime.ofNanoOfDay(nanos(unsigned(b, 0, b.length), scale));
	}

	/** datetime2(scale): the time part, then 3 bytes of days since 0001-01-01. */
	static Object decodeDateTime2(byte[] b, short scale) {
		// The last three bytes hold the days, so whatever comes before them is the time.
		int timeLength = b.length - 3;
		LocalDateTime value = BASE_0001.plusDays(unsigned(b, timeLength, 3)).atStartOfDay()
				.plusNanos(nanos(unsigned(b, 0, timeLength), scale));
		return Timestamp.valueOf(value);
	}

	private static long nanos(long units, short scale) {
		long nanos = units;
		// Each step below 9 multiplies by 10, so scale 3 (milliseconds) multiplies by 1,000,000.
		for (int i = scale; i < 9; i++) {
			nanos *= 10;
		}
		return nanos;
	}

	private static long unsigned(byte[] b, int offset, int length) {
		long value = 0;
		// Reads from the last byte down so the first byte ends up lowest: 01 02 gives 0x0201. A
		// long holds at most 8 bytes.
		for (int i = length - 1; i >= 0; i--) {
			value = value << 8 | (b[offset + i] & 0xFF);
		}
		return value;
	}
}

package TorteBex;

import static TorteBex.SqlStringFunctionsTest.call;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlDateFunctionsTest {
	@Test
	void monthEnds() throws Exception {
		// Adding months clamps to the month's end: Jan 31 plus one month is Feb 29 in 2024, and
		// Feb 29 minus a year is Feb 28.
		assertEquals("2024-02-29", call(new DateAddFunction(), "month", "1", "2024-01-31"));
		assertEquals("2023-02-28", call(new DateAddFunction(), "yy", "-1", "2/29/2024"));
		// Adding minutes to a bare date yields a time part.
		assertEquals("2024-01-31 01:30:00", call(new DateAddFunction(), "mi", "90", "2024-01-31"));
		assertEquals("2024-02-29", call(new EoMonthFunction(), "2024-02-10"));
		// The offset counts whole months: January plus 3 ends on April 30.
		assertEquals("2024-04-30", call(new EoMonthFunction(), "2024-01-31", "3"));
	}

	@Test
	void dateDiffCountsBoundaries() throws Exception {
		// DATEDIFF counts crossed boundaries, not elapsed time, so one day across New Year is one
		// year.
		assertEquals("1", call(new DateDiffFunction(), "year", "2023-12-31", "2024-01-01"));
		assertEquals("1", call(new DateDiffFunction(), "month", "2024-01-31", "2024-02-01"));
		assertEquals("1", call(new DateDiffFunction(), "quarter", "2024-03-31", "2024-04-01"));
		// 2024-01-06 is a Saturday, 2024-01-07 a Sunday.
		assertEquals("1", call(new DateDiffFunction(), "week", "2024-01-06", "2024-01-07"));
		assertEquals("0", call(new DateDiffFunction(), "wk", "2024-01-07", "2024-01-13"));
		assertEquals("1", call(new DateDiffFunction(), "hour", "2024-01-01 10:59", "2024-01-01 11:00"));
		// Only the dates count: Jan 1 minus Jan 3 is -2, although 47 hours elapse.
		assertEquals("-2", call(new DateDiffFunction(), "dd", "2024-01-03 23:00", "2024-01-01 00:00"));
	}

	@Test
	void partsAndNames() throws Exception {
		String d = "2024-03-05 14:07:09.250";
		assertEquals("1", call(new DatePartFunction(), "quarter", d));
		// Day 65 is 31 + 29 + 5. dw 3 for a Tuesday counts Sunday as 1.
		assertEquals("65", call(new DatePartFunction(), "dayofyear", d));
		assertEquals("10", call(new DatePartFunction(), "week", d));
		assertEquals("3", call(new DatePartFunction(), "dw", d));
		assertEquals("250", call(new DatePartFunction(), "ms", d));
		assertEquals("March", call(new DateNameFunction(), "month", d));
		assertEquals("Tuesday", call(new DateNameFunction(), "weekday", d));
		assertEquals("3", call(new MonthFunction(), "3/5/2024 2:07 PM"));
		assertEquals("2024", call(new YearFunction(), d));
		assertEquals("1", call(new IsDateFunction(), "2024-02-29"));
		// An impossible date gives 0 rather than an error.
		assertEquals("0", call(new IsDateFunction(), "2023-02-29"));
	}

	@Test
	void fromParts() throws Exception {
		assertEquals("2024-01-05", call(new DateFromPartsFunction(), "2024", "1", "5"));
		assertEquals("2024-01-05 10:20:30.040", call(new DateTimeFromPartsFunction(), "2024", "1", "5", "10", "20", "30", "40"));
		// The fraction 5 at precision 2 is .05. TIMEFROMPARTS turns 5 at precision 1 into .5.
		assertEquals("2024-01-05 10:20:30.05", call(new DateTime2FromPartsFunction(), "2024", "1", "5", "10", "20", "30", "5", "2"));
		assertEquals("2024-01-05 10:20:00", call(new SmallDateTimeFromPartsFunction(), "2024", "1", "5", "10", "20"));
		assertEquals("23:59:59.5", call(new TimeFromPartsFunction(), "23", "59", "59", "5", "1"));
		// 86400 seconds is one day after the epoch.
		assertEquals("1970-01-02 00:00:00", call(new FromUnixTimeFunction(), "86400"));
		assertEquals("1970/01/02 Fri", call(new FromUnixTimeFunction(), "86400", "%Y/%m/%d %a"));
		// A null part gives null.
		assertNull(call(new DateFromPartsFunction(), "2024", null, "5"));
	}

	@Test
	void malformedDatesNameTheFunction() {
		EncodingException e = assertThrows(EncodingException.class, () -> call(new DateAddFunction(), "day", "1", "2024-13-01"));
		assertEquals("DATEADD", e.getSource());
		e = assertThrows(EncodingException.class, () -> call(new DatePartFunction(), "fortnight", "2024-01-01"));
		assertTrue(e.getMessage().contains("fortnight"));
		// Unlike ISDATE, DATEFROMPARTS fails on an impossible date.
		e = assertThrows(EncodingException.class, () -> call(new DateFromPartsFunction(), "2023", "2", "29"));
		assertEquals("DATEFROMPARTS", e.getSource());
	}

	@Test
	void clockFunctions() throws Exception {
		assertTrue(call(new GetDateFunction()).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d(\\.\\d{3})?"));
		// SYSUTCDATETIME always has seven fraction digits, while GETDATE has at most three.
		assertTrue(call(new SysUtcDateTimeFunction()).matches(".* \\d\\d:\\d\\d:\\d\\d\\.\\d{7}"));
		assertEquals(10, call(new CurrentDateFunction()).length());
	}
}

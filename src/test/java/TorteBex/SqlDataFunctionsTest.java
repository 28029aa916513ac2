package TorteBex;

import static TorteBex.SqlStringFunctionsTest.call;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlDataFunctionsTest {
	/**
	 * $.n holds a number, a decimal, a null and the numeric string "4".
	 */
	static final String JSON = "{\"a\":{\"b\":[{\"c\":1},{\"c\":[5,\"x\"]}]},\"n\":[1,2.5,null,\"4\"],\"s\":\"t\"}";

	@Test
	void jsonPaths() throws Exception {
		assertEquals("x", call(new JsonExtractFunction(), JSON, "$.a.b[1].c[1]"));
		// The leading "$." is optional.
		assertEquals("1", call(new JsonExtractFunction(), JSON, "a.b[0].c"));
		// A non-scalar result comes back as compact JSON text.
		assertEquals("[5,\"x\"]", call(new JsonExtractFunction(), JSON, "$.a.b[1].c"));
		assertNull(call(new JsonExtractFunction(), JSON, "$.missing"));
	}

	@Test
	void jsonAggregates() throws Exception {
		// The null is skipped and "4" counts as a number: the sum 1 + 2.5 + 4 is 7.5 and the
		// average 7.5 / 3 is 2.5.
		assertEquals("7.5", call(new JsonSumFunction(), JSON, "$.n"));
		assertEquals("2.5", call(new JsonAvgFunction(), JSON, "$.n"));
		assertEquals("1", call(new JsonMinFunction(), "[3,1,2]"));
		assertEquals("4", call(new JsonMaxFunction(), JSON, "$.n"));
		assertEquals("3", call(new JsonCountFunction(), JSON, "$.n"));
		// An empty array sums to null, not 0.
		assertNull(call(new JsonSumFunction(), "[]"));
	}

	@Test
	void malformedJsonAndXmlNameTheFunction() {
		EncodingException e = assertThrows(EncodingException.class, () -> call(new JsonExtractFunction(), "{\"a\":", "$.a"));
		assertEquals("JSON_EXTRACT", e.getSource());
		// A non-numeric string fails the aggregate, unlike "4".
		e = assertThrows(EncodingException.class, () -> call(new JsonSumFunction(), "[1,\"y\"]"));
		assertEquals("JSON_SUM", e.getSource());
		e = assertThrows(EncodingException.class, () -> call(new XmlExtractFunction(), "<a><b></a>", "/a"));
		assertEquals("XML_EXTRACT", e.getSource());
	}

	@Test
	void xmlXPath() throws Exception {
		String xml = "<r><i k='1'>x</i><i k='2'>y</i></r>";
		assertEquals("y", call(new XmlExtractFunction(), xml, "/r/i[@k='2']"));
		// Several matched nodes are joined with a space, and a numeric XPath result is returned as
		// its number.
		assertEquals("x y", call(new XmlExtractFunction(), xml, "//i"));
		assertEquals("2", call(new XmlExtractFunction(), xml, "count(//i)"));
		assertNull(call(new XmlExtractFunction(), xml, "//z"));
	}

	@Test
	void formatNumbersAndDates() throws Exception {
		assertEquals("1,234.57", call(new FormatFunction(), "1234.5678", "N"));
		assertEquals("$1,234.6", call(new FormatFunction(), "1234.5678", "C1"));
		assertEquals("00042", call(new FormatFunction(), "42", "D5"));
		assertEquals("FF", call(new FormatFunction(), "255", "X"));
		assertEquals("12.5%", call(new FormatFunction(), "0.125", "P1"));
		// E gives six decimals and a signed three-digit exponent.
		assertEquals("1.500000E+003", call(new FormatFunction(), "1500", "E"));
		assertEquals("001.50", call(new FormatFunction(), "1.5", "000.00"));
		// The culture swaps the group and decimal separators.
		assertEquals("1.234,57", call(new FormatFunction(), "1234.567", "N", "de-DE"));
		assertEquals("2024-03-05 14:07", call(new FormatFunction(), "2024-03-05 14:07:09", "yyyy-MM-dd HH:mm"));
		assertEquals("Tuesday, March 5, 2024", call(new FormatFunction(), "2024-03-05", "D"));
		// hh is the 12-hour clock and tt the AM/PM marker.
		assertEquals("05.03.24 02 PM", call(new FormatFunction(), "2024-03-05 14:07", "dd.MM.yy hh tt"));
		assertThrows(EncodingException.class, () -> call(new FormatFunction(), "abc", "N"));
	}

	@Test
	void expressions() throws Exception {
		assertEquals("14", call(new ExprFunction(), "2 + 3 * 4"));
		assertEquals("20", call(new ExprFunction(), "(2 + 3) * 4"));
		// ^ groups to the right: 2^(3^2) is 512, not 64.
		assertEquals("512", call(new ExprFunction(), "2^3^2"));
		// Division is not integer division: -3 / 2 is -1.5.
		assertEquals("-1.5", call(new ExprFunction(), "-3 / 2"));
		assertEquals("1", call(new ExprFunction(), "7 % 3"));
		EncodingException e = assertThrows(EncodingException.class, () -> call(new ExprFunction(), "2 +* 3"));
		assertEquals("EXPR", e.getSource());
		assertThrows(EncodingException.class, () -> call(new ExprFunction(), "1/0"));
	}
}

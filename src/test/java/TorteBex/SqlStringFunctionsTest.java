package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlStringFunctionsTest {
	/**
	 * The other function tests share this helper through a static import.
	 */
	static String call(ScalarFunction f, String... args) throws EncodingException {
		return f.evaluate(args);
	}

	@Test
	void positionsCountFromOne() throws Exception {
		// The search ignores case. The optional third argument is the 1-based start.
		assertEquals("3", call(new CharIndexFunction(), "C", "abcabc"));
		assertEquals("6", call(new CharIndexFunction(), "c", "abcabc", "4"));
		assertEquals("0", call(new CharIndexFunction(), "z", "abc"));
		// INDEXOF takes the text first and counts from 0.
		assertEquals("2", call(new IndexOfFunction(), "abcabc", "c"));
		assertEquals("bcd", call(new SubstringFunction(), "abcdef", "2", "3"));
		// The length runs from position 0, so only one character remains.
		assertEquals("a", call(new SubstringFunction(), "abc", "0", "2"));
		assertEquals("aXYdef", call(new StuffFunction(), "abcdef", "2", "2", "XY"));
		// A start past the end gives null.
		assertNull(call(new StuffFunction(), "abc", "5", "1", "x"));
		assertEquals("4", call(new PatIndexFunction(), "%[0-9]%", "abc7d"));
		assertEquals("3", call(new PatIndexFunction(), "%c_e%", "abcdef"));
		// Without a leading %, the pattern must match at the first character.
		assertEquals("0", call(new PatIndexFunction(), "b%", "abc"));
		assertEquals("1", call(new PatIndexFunction(), "a%", "abc"));
	}

	@Test
	void textRules() throws Exception {
		// Trailing spaces are not counted.
		assertEquals("3", call(new LenFunction(), "abc  "));
		// The search is case-insensitive.
		assertEquals("xBx", call(new ReplaceFunction(), "aBa", "A", "x"));
		// A closing bracket is doubled, and an unsupported quote character gives null.
		assertEquals("[a]]b]", call(new QuoteNameFunction(), "a]b"));
		assertEquals("(x)", call(new QuoteNameFunction(), "x", ")"));
		assertNull(call(new QuoteNameFunction(), "x", "!"));
		assertEquals("ab", call(new ConcatFunction(), "a", null, "b"));
		assertEquals("abab", call(new ReplicateFunction(), "ab", "2"));
		assertNull(call(new ReplicateFunction(), "ab", "-1"));
		assertEquals("xyz", call(new TrimFunction(), "..xyz.", "."));
		assertEquals("ab ", call(new LtrimFunction(), "  ab "));
		// The result is padded to width 10. When it does not fit, the width is filled with
		// asterisks.
		assertEquals("      3.14", call(new StrFunction(), "3.14159", "10", "2"));
		assertEquals("**", call(new StrFunction(), "1234", "2"));
		assertEquals("65", call(new AsciiFunction(), "A"));
		assertEquals("\u20ac", call(new NcharFunction(), "8364"));
		assertEquals("true", call(new StartsWithFunction(), "abc", "ab"));
		assertEquals("false", call(new EndsWithFunction(), "abc", "b"));
		assertEquals("b", call(new IsNullFunction(), null, "b"));
	}

	@Test
	void nullInGivesNullOut() throws Exception {
		assertNull(call(new UpperFunction(), (String) null));
		assertNull(call(new SubstringFunction(), null, "1", "2"));
		assertNull(call(new CharIndexFunction(), "a", null));
		// An empty string gives null.
		assertNull(call(new AsciiFunction(), ""));
	}

	@Test
	void wrongArgumentsNameTheFunction() {
		EncodingException e = assertThrows(EncodingException.class, () -> call(new LenFunction(), "a", "b"));
		assertEquals("LEN", e.getSource());
		assertTrue(e.getMessage().contains("LEN"));
		e = assertThrows(EncodingException.class, () -> call(new SubstringFunction(), "abc", "1", "-1"));
		assertEquals("SUBSTRING", e.getSource());
	}

	@Test
	void soundexAndTemplateUse() throws Exception {
		assertEquals("R163", call(new SoundexFunction(), "Robert"));
		// Used as a formatter, the value is the first argument.
		assertEquals("lo", new SubstringFunction().format("hello", new String[] { "4", "2" }));
	}

	@Test
	void registryFindsEachFunction() throws Exception {
		assertSame(UpperFunction.class, FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS.UPPER"));
		// The registry id need not match the function name: SUBSTRING2 maps to SubstringFunction.
		assertSame(SubstringFunction.class, FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS.SUBSTRING2"));
		assertSame(BoldFormatter.class, FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS.BOLD"));
		for (String id : new String[] { "ABS2", "DATEADD2", "JSON_SUM", "XML_EXTRACT", "EXPR2", "FORMAT" })
			assertTrue(Formatter.class.isAssignableFrom(FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS." + id)), id);
		// RIGHT is registered beside LEFT as a worksheet function.
		BaseFunction right = (BaseFunction) FormatterRegistry.getFormatterClass("RSSBUS.FORMATTERS.RIGHT").getDeclaredConstructor().newInstance();
		assertEquals("bc", right.evaluate(new Object[] { "abc", 2.0 }, false));
		// Without a count, RIGHT returns one character.
		assertEquals("c", right.evaluate(new Object[] { "abc" }, false));
	}
}

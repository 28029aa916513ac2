package TorteBex;

import static TorteBex.SqlStringFunctionsTest.call;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlMathFunctionsTest {
	@Test
	void rounding() throws Exception {
		assertEquals("3.14", call(new RoundFunction(), "3.14159", "2"));
		// Halves round away from zero: 1249.5 gives 1200 at -2 and 1250 at -1, and -2.5 gives -3.
		assertEquals("1200", call(new RoundFunction(), "1249.5", "-2"));
		assertEquals("1250", call(new RoundFunction(), "1249.5", "-1"));
		assertEquals("-3", call(new RoundFunction(), "-2.5", "0"));
		// A nonzero third argument truncates instead of rounding.
		assertEquals("3.14", call(new RoundFunction(), "3.149", "2", "1"));
		assertEquals("-4", call(new FloorFunction(), "-3.5"));
		assertEquals("4", call(new CeilingFunction(), "3.1"));
		assertEquals("-1", call(new SignFunction(), "-7"));
	}

	@Test
	void functions() throws Exception {
		assertEquals("3", call(new SqrtFunction(), "9"));
		assertEquals("6.25", call(new SquareFunction(), "2.5"));
		assertEquals("8", call(new PowerFunction(), "2", "3"));
		assertEquals("3", call(new LogFunction(), "8", "2"));
		assertEquals("2", call(new Log10Function(), "100"));
		assertEquals("180", call(new DegreesFunction(), "" + Math.PI));
		assertEquals("" + Math.PI, call(new PiFunction()));
		assertEquals(Math.PI / 4, Double.parseDouble(call(new Atn2Function(), "1", "1")), 1e-12);
		assertEquals(1.0, Double.parseDouble(call(new CotFunction(), "" + Math.PI / 4)), 1e-12);
		// The same seed gives the same value.
		assertEquals(call(new RandFunction(), "7"), call(new RandFunction(), "7"));
		double r = Double.parseDouble(call(new RandFunction()));
		assertTrue(r >= 0 && r < 1);
	}

	@Test
	void errorsNameTheFunction() throws Exception {
		EncodingException e = assertThrows(EncodingException.class, () -> call(new SinFunction(), "abc"));
		assertEquals("SIN", e.getSource());
		assertTrue(e.getMessage().contains("abc"));
		// With too few arguments, the message starts with the function name.
		e = assertThrows(EncodingException.class, () -> call(new PowerFunction(), "2"));
		assertTrue(e.getMessage().startsWith("POWER"));
		e = assertThrows(EncodingException.class, () -> call(new SqrtFunction(), "-1"));
		assertEquals("SQRT", e.getSource());
		// A null argument gives null, not an error.
		assertNull(call(new AcosFunction(), (String) null));
	}
}

package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class IniSectionTest {
	static final String NL = NameUtils.LINE_SEPARATOR;

	@Test
	void parseEditAndSerializeInFileOrder() {
		IniSection s = new IniSection("Settings");
		// Key lookups ignore case, a quoted key may contain '=', ':' also separates key and value,
		// and backslash escapes are removed when the value is read.
		for (String line : new String[] { "; licence", "Name = Excel", "\"a=b\" : quoted", "path=C\\:\\\\tmp", "Other=1", "", "" })
			s.parseLine(line);
		assertEquals("Excel", s.getValue("NAME"));
		assertEquals("quoted", s.getValue("a=b"));
		assertEquals("C:\\tmp", s.getValue("path"));
		assertEquals(List.of("Name", "a=b", "path", "Other"), s.findKeys("*"));
		assertEquals(List.of("Name"), s.findKeys("N?m*"));
		// The range <o-p> also matches Other, so character ranges ignore case too.
		assertEquals(List.of("path", "Other"), s.findKeys("<o-p>*"));

		s.setValue("name", "Sheets");
		s.setValue("a=b", null);
		s.setValue("New", "x");
		assertFalse(s.hasKey("a=b"));
		assertEquals("1", s.getValue("other"));
		assertEquals("x", s.getValue("new"));
		// Removed keys lose their line, new keys go before the trailing blank lines, and values
		// are written back with their escapes.
		assertEquals("[Settings]" + NL + "; licence" + NL + "Name = Sheets" + NL + "path = C\\:\\\\tmp" + NL
				+ "Other = 1" + NL + "New = x" + NL + NL + NL, s.serialize());

		IniSection copy = new IniSection("Settings");
		for (String line : s.serialize().split(NL))
			if (!line.startsWith("["))
				copy.parseLine(line);
		assertEquals("C:\\tmp", copy.getValue("path"));
	}
}

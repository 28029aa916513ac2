package TorteBex;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ValueItemTest {
	@Test
	void namesIgnoreCaseAndHashAppendsValues() throws Exception {
		ValueItem item = Items.create();
		item.setValue("HeaderLocation", "A1");
		// Names ignore case: this replaces the value, while getNames keeps the first spelling.
		item.setValue("headerlocation", "B2");
		// A trailing '#' appends another value. getValue(name, i) counts from 0, while "name#n"
		// counts from 1.
		item.setValue("cell#", "A");
		item.setValue("Cell#", "B");
		assertEquals("B2", item.getValue("HEADERLOCATION"));
		assertEquals(1, item.getCount("headerLocation"));
		assertEquals(2, item.getCount("cell"));
		assertEquals("B", item.getValue("cell", 1));
		assertEquals("B", item.getValue("cell#2"));
		assertEquals("A", item.getValue("cell"));
		assertNull(item.getValue("cell#3"));
		assertNull(item.getValue("missing"));
		assertArrayEquals(new String[] {"HeaderLocation", "cell"}, item.getNames());
		assertThrows(EncodingException.class, () -> item.getString("missing"));
	}
}

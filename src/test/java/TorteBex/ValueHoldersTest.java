package TorteBex;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import org.junit.jupiter.api.Test;

/**
 * Tests for list views, entries, editors and text holders.
 */
class ValueHoldersTest {
	/**
	 * A String view of an Integer list that shows n as "#n"; toInner drops the first character.
	 */
	static ConvertingList<String, Integer> view(List<Integer> ints, boolean readOnly) {
		return new ConvertingList<String, Integer>(ints, readOnly) {
			protected String toOuter(Integer in) {
				return "#" + in;
			}

			protected Integer toInner(String out) {
				return Integer.valueOf(out.substring(1));
			}
		};
	}

	@Test
	void convertingListConvertsBothWays() {
		List<Integer> ints = new ArrayList<Integer>(List.of(1, 2, 3));
		ConvertingList<String, Integer> list = view(ints, false);
		assertEquals("#2", list.get(1));
		assertEquals(2, list.indexOf("#3"));
		assertTrue(list.contains("#1"));
		list.add("#4");
		list.set(0, "#9");
		ListIterator<String> it = list.listIterator(1);
		assertEquals("#2", it.next());
		it.set("#7");
		// Writes through a sublist reach the backing list. Here the sublist's first element is 3,
		// so ints ends as 9, 7, 4.
		list.subList(2, 4).remove(0);
		assertEquals(List.of(9, 7, 4), ints);
		assertEquals(List.of("#9", "#7", "#4"), new ArrayList<String>(list));
		// A read-only view refuses writes, also through its iterators.
		ConvertingList<String, Integer> ro = view(ints, true);
		assertThrows(UnsupportedOperationException.class, () -> ro.add("#5"));
		assertThrows(UnsupportedOperationException.class, () -> ro.listIterator().add("#5"));
		assertThrows(UnsupportedOperationException.class, () -> ro.iterator().remove());
	}

	@Test
	void equalValueEntriesHashAlike() throws Exception {
		List<String> changed = new ArrayList<String>();
		ValueEntry a = new ValueEntry(e -> changed.add(e.getValue()));
		a.key = new EntryKey("Sheet1");
		ValueEntry b = new ValueEntry();
		b.key = new EntryKey("Sheet1");
		// Entries with equal keys compare and hash alike, even though only a has a listener.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		HashSet<ValueEntry> set = new HashSet<ValueEntry>();
		set.add(a);
		assertTrue(set.contains(b));
		a.setValue("x");
		assertEquals(List.of("x"), changed);
		// A clone shares the key object rather than a new one.
		assertSame(a.key, ((ValueEntry) a.clone()).key);
	}

	@Test
	void editorsAndTexts() throws Exception {
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		BeanValueEditor ro = new BeanValueEditor(true) { };
		ro.addPropertyChangeListener(events::add);
		// A read-only editor keeps no value, yet still fires exactly one change event.
		ro.setValue("v");
		assertNull(ro.getValue());
		assertEquals(1, events.size());
		BeanValueEditor ed = new BeanValueEditor() { };
		ed.setValue(Integer.valueOf(3));
		// With an Integer value held, setAsText is refused.
		assertThrows(IllegalArgumentException.class, () -> ed.setAsText("4"));

		EditableText text = new EditableText();
		text.setText("abc");
		// Setting text does not mark it dirty; only setDirty does.
		assertFalse(text.isDirty());
		text.setDirty(true);
		// reset clears both the text and the dirty flag.
		text.reset();
		assertNull(text.getText());
		assertFalse(text.isDirty());
		text.setText("abc");
		EditableText copy = (EditableText) text.clone();
		copy.setText("xyz");
		assertEquals("abc", text.getText());
		assertEquals("xyz", copy.getText());
		TextState state = new TextState();
		state.setSheet("Sheet1");
		assertTrue(TextState.areEqual(state, state.clone()));

		NamedTextValue nv = new NameValuePair("n", "");
		// Appending to an empty value adds no leading space; later appends add one unless false is
		// passed, giving "a bc".
		nv.appendValue("a");
		nv.appendValue("b");
		nv.appendValueWithSpace("c", false);
		assertEquals("a bc", nv.getValue());
		assertTrue(nv.isNameEqualTo("N"));

		assertEquals(SortDirection.Desc, SortDirection.fromString("Desc"));
		// fromString is case-sensitive, unlike the name comparison above.
		assertThrows(IllegalArgumentException.class, () -> SortDirection.fromString("desc"));
	}
}

package TorteBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the attributes of an item, or, enabled as a writer, turns positional rows into items by
 * the column positions it is given.
 */
public class ItemAccessor {
	private final ValueItem item;
	private boolean enabled;
	/**
	 * Raw map from column name (String) to position (Integer).
	 */
	private HashMap columns = new HashMap();
	private final List<ValueItem> rows = new ArrayList<ValueItem>();

	public ItemAccessor(ValueItem item) {
		this.item = item;
	}

	/**
	 * The attribute names; "*" gives all of them.
	 */
	public String[] getNames(String pattern) {
		String[] names = item.getNames();
		// Other patterns go through WildcardMatcher, ignoring case.
		if ("*".equals(pattern)) {
			return names;
		}
		List<String> matching = new ArrayList<String>();
		for (String name : names) {
			if (WildcardMatcher.matchesIgnoreCase(name, pattern)) {
				matching.add(name);
			}
		}
		return matching.toArray(new String[0]);
	}

	public String getValue(String name) {
		return item.getValue(name);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	boolean isEnabled() {
		return enabled;
	}

	/**
	 * The position of each column in the rows added, by name.
	 */
	public void setColumns(HashMap columns) {
		// Copied, so later changes to the caller's map do not move the positions used.
		this.columns = new HashMap(columns);
	}

	public void addRow(Vector values) {
		ValueItem row = Items.create();
		for (Object entry : columns.entrySet()) {
			Map.Entry column = (Map.Entry) entry;
			// Every position must be an Integer, and every key and row value a String, or the
			// casts throw ClassCastException.
			int position = (Integer) column.getValue();
			// A position past the end of the row leaves that attribute unset rather than failing.
			if (position < values.size()) {
				row.setValue((String) column.getKey(), (String) values.get(position));
			}
		}
		rows.add(row);
	}

	List<ValueItem> takeRows() {
		// Hands out a copy and empties the buffer, so each row is taken only once.
		List<ValueItem> taken = new ArrayList<ValueItem>(rows);
		rows.clear();
		return taken;
	}
}

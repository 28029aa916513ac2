package TorteBex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item: an ordered record of named values, passed between the SQL engine, the operations and
 * the result tables. Names are case-insensitive and each may hold several values: setting a name
 * that ends in '#' appends a value, and reading "name#n" gives the n-th value (1-based).
 */
public class ValueItem {
	/**
	 * Maps the lower-case key to the spelling first used, which gives getNames its order and
	 * spelling.
	 */
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

	/**
	 * Sets the single value of a name; a name ending in '#' appends the value instead.
	 */
	public void setValue(String name, String value) {
		// Only a trailing '#' appends, so "a#" adds a value to a.
		boolean append = name.endsWith("#");
		if (append) {
			name = name.substring(0, name.length() - 1);
		}
		String key = name.toLowerCase();
		List<String> list = values.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			values.put(key, list);
			// The first spelling stays, even when later calls use a different case.
			names.put(key, name);
		} else if (!append) {
			// A plain set replaces all earlier values of the name.
			list.clear();
		}
		// A null value is stored like any other, so the name still counts as present.
		list.add(value);
	}

	/**
	 * The first value of a name, or the n-th (1-based) when the name is written "name#n"; null
	 * when there is none.
	 */
	public String getValue(String name) {
		// The exact name is tried first, so a key that was itself set as "a#2" is read as it is.
		List<String> list = values.get(name.toLowerCase());
		if (list == null) {
			int hash = name.lastIndexOf('#');
			// hash > 0 keeps a name that starts with '#' whole, while "a#2" gives the second value
			// of a.
			if (hash > 0) {
				try {
					// n is 1-based, so 0 or less gives an index below 0 and the result is null.
					return getValue(name.substring(0, hash), Integer.parseInt(name.substring(hash + 1)) - 1);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The index-th value (0-based) of a name, or null when there is none.
	 */
	public String getValue(String name, int index) {
		List<String> list = values.get(name.toLowerCase());
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/**
	 * The value of a name, which must be present.
	 */
	public String getString(String name) throws EncodingException {
		String value = getValue(name);
		// A name that is present with a null value returns null instead of failing.
		if (value == null && getCount(name) == 0) {
			throw new EncodingException("item", "The item has no value named [" + name + "].");
		}
		return value;
	}

	public int getCount(String name) {
		List<String> list = values.get(name.toLowerCase());
		return list == null ? 0 : list.size();
	}

	/**
	 * The names in the order they were first set, as they were first written.
	 */
	public String[] getNames() {
		return names.values().toArray(new String[0]);
	}
}

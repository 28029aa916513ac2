package TorteBex;

/**
 * A script variable: an item of named values (a name ending in '#' appends a value), with a
 * default value for names it does not hold.
 */
public class ScriptVariable extends ValueItem {
	private String defaultValue;

	public void setDefault(String value) {
		defaultValue = value;
	}

	public void put(String name, String value) {
		setValue(name, value);
	}

	@Override
	public String getValue(String name) {
		String value = super.getValue(name);
		// The default applies only when the name has no values at all; a name held with a null
		// value still gives null.
		return (value == null && getCount(name) == 0) ? defaultValue : value;
	}

	/**
	 * Takes over every value of another item.
	 */
	public void load(ValueItem src) {
		// A null source loads nothing.
		if (src == null) {
			return;
		}
		for (String name : src.getNames()) {
			for (int i = 0; i < src.getCount(name); i++) {
				// The first value sets the name and later ones append through "name#", so the
				// count and order of values carry over.
				setValue(i == 0 ? name : name + "#", src.getValue(name, i));
			}
		}
	}
}
